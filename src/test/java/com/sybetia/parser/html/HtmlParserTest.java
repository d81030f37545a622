package com.sybetia.parser.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.Test;

class HtmlParserTest {

  /** The README's example, as written there. */
  @Test
  void readmeExampleFindsTitleAndLinks() throws Exception {
    String html = "<html><head><title> Example page </title></head><body>"
        + "<a href=\"/docs/\">Docs</a> <a href=\"about.html\">About</a></body></html>";

    HtmlParser parser = new HtmlParser();
    TitleParserFilter title = new TitleParserFilter();
    PageParserFilter links = new PageParserFilter(new URL("http://www.example.com/index.html"));
    parser.addHandler(title);
    parser.addHandler(links);
    parser.parseReader(new StringReader(html));

    assertEquals("Example page", title.getTitle());
    List<HtmlLink> found = links.getLinks();
    assertEquals(2, found.size());
    assertEquals("http://www.example.com/docs/", found.get(0).getUrl().toString());
    assertEquals("Docs", found.get(0).getText());
    assertEquals("http://www.example.com/about.html", found.get(1).getUrl().toString());
  }
}
