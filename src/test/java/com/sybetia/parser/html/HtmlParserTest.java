/*
 * Tests HtmlParser and ScriptDocumentWriteParser with the filters that collect a page's title,
 * links, scripts, images and image pages. Filters are added as handlers, the parser reads a
 * string, a file or script text, and each filter's results are checked, with relative URLs
 * resolved against a page URL or a BASE tag. The cases cover title trimming, dropped mailto links,
 * inline versus src scripts, HTML written by document.write, text before a tag, a closing tag
 * after a script body, comments hiding markup, and a BASE with a path.
 */
package com.sybetia.parser.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlParserTest {

  /** The README's example, as written there. */
  @Test
  void readmeExampleFindsTitleAndLinks() throws Exception {
    // The spaces around the title text are trimmed from the result.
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

  /**
   * The page sits in a subdirectory, so relative and root-relative links resolve to different
   * paths.
   */
  private static final String ROOT = "http://www.example.com/shop/index.html";

  private static List<String> urls(List<HtmlLink> links) {
    // Joins each link's resolved URL and text with a space, so one list compare checks both.
    return links.stream().map(l -> l.getUrl() + " " + l.getText()).toList();
  }

  /** Links, title and scripts of a page read from a file. */
  @Test
  void parseFileFindsLinksTitleAndScripts(@TempDir Path dir) throws Exception {
    Path page = dir.resolve("index.html");
    // Three scripts: two with src and one inline holding a bare '<', which must not be read as a
    // tag. Only the src scripts are listed, resolved against the page.
    Files.writeString(page, "<html><head><title>Garden Shop</title>\n"
        + "<script src=\"/js/app.js\"></script>\n<script>var big = 1 < 2;</script>\n"
        + "<script src=\"http://cdn.example.org/lib.js\"></script>\n</head><body>\n"
        + "<a href=\"tools.html\">Tools</a> | <a href=\"mailto:shop@example.com\">Mail</a>\n"
        + "<a href=\"/seeds/\">Seeds</a> <a href=\"http://other.org/\">Other</a></body></html>");

    HtmlParser parser = new HtmlParser();
    TitleParserFilter title = new TitleParserFilter();
    PageParserFilter links = new PageParserFilter(new URL(ROOT));
    ScriptParserFilter scripts = new ScriptParserFilter(new URL(ROOT));
    parser.addHandler(title);
    parser.addHandler(links);
    parser.addHandler(scripts);
    parser.parseFile(page.toString());

    assertEquals("Garden Shop", title.getTitle());
    // The mailto link is not among the results.
    assertEquals(List.of("http://www.example.com/shop/tools.html Tools",
        "http://www.example.com/seeds/ Seeds", "http://other.org/ Other"), urls(links.getLinks()));
    assertEquals("[http://www.example.com/js/app.js, http://cdn.example.org/lib.js]",
        scripts.getURLs().toString());
  }

  /** The HTML written by document.write lines of a script. */
  @Test
  void documentWriteLinesAreParsedAsHtml() throws Exception {
    // One write sits inside an if and the first line writes nothing, yet the image is still found,
    // and both write and writeln are read.
    String script = "var day = new Date().getDay();\n"
        + "document.write('<a href=\"news.html\">News</a>');\n"
        + "if (day == 0) { document.write('<img src=\"pics/sun.jpg\" width=\"40\">'); }\n"
        + "document.writeln('<a href=\"/faq.html\">FAQ</a>');\n";

    ScriptDocumentWriteParser parser = new ScriptDocumentWriteParser();
    PageParserFilter links = new PageParserFilter(new URL(ROOT));
    ImageParserFilter images = new ImageParserFilter(new URL(ROOT), false);
    parser.addHandler(links);
    parser.addHandler(images);
    parser.parseReader(new StringReader(script));

    assertEquals(List.of("http://www.example.com/shop/news.html News",
        "http://www.example.com/faq.html FAQ"), urls(links.getLinks()));
    // Only the img from the conditional write counts as an image, while anchors go to the links
    // filter.
    assertEquals(1, images.getImages().size());
    assertEquals("http://www.example.com/shop/pics/sun.jpg", images.getImages().get(0).getUrl().toString());
  }

  /** Text before a tag's '<' (after a script, at a page's start) no longer hides the tag. */
  @Test
  void textBeforeTagIsCutOff() throws Exception {
    // Both real links follow plain text ("Hello ", "Welcome to "), and the third link is inside a
    // comment, so two are expected.
    String html = "Hello <a href=\"first.html\">first</a><script>go();</script>Welcome to "
        + "<a href=\"welcome.html\">our shop</a><!-- <a href=\"old.html\">old</a> -->";
    ScriptDocumentWriteParser writer = new ScriptDocumentWriteParser();
    HtmlParser parser = new HtmlParser();
    PageParserFilter links = new PageParserFilter(new URL(ROOT));
    PageParserFilter written = new PageParserFilter(new URL(ROOT));
    parser.addHandler(links);
    writer.addHandler(written);
    parser.parseReader(new StringReader(html));
    // The written string also has text before its tag; this is checked on the script parser with
    // its own filter.
    writer.parseReader(new StringReader("document.write('Read the <a href=\"faq.html\">FAQ</a>');"));

    assertEquals(List.of("http://www.example.com/shop/first.html first",
        "http://www.example.com/shop/welcome.html our shop"), urls(links.getLinks()));
    assertEquals(List.of("http://www.example.com/shop/faq.html FAQ"), urls(written.getLinks()));
  }

  /** A closing tag right after a script body is read as closing, so the anchor ends. */
  @Test
  void closingTagAfterScriptBodyClosesTheAnchor() throws Exception {
    // A single image page means logo.gif, which follows "</a>", is not taken as part of the rose
    // anchor.
    String html = "<a href=\"rose.html\"><img src=\"rose.jpg\"><script>track('rose');</script></a>"
        + "<img src=\"logo.gif\">";
    HtmlParser parser = new HtmlParser();
    ImagePageParserFilter pages = new ImagePageParserFilter(new URL(ROOT));
    parser.addHandler(pages);
    parser.parseReader(new StringReader(html));

    assertEquals(1, pages.getImagePages().size());
    assertEquals("http://www.example.com/shop/rose.jpg",
        pages.getImagePages().get(0).getLocation().getUrl().toString());
  }

  /** A tag built with a name and its text is an opening tag. */
  @Test
  void tagWithTextIsOpening() throws Exception {
    // Built from a name and text, the tag prints as "<b>bold" with no slash and is not special.
    HtmlTag bold = new HtmlTag("b", "bold");
    assertEquals("<b>bold", bold.toString());
    assertFalse(bold.isSpecial());

    TitleParserFilter title = new TitleParserFilter();
    // A tag passed straight to filter, without any parsing, still sets the title, trimmed to
    // "Home".
    title.filter(new HtmlTag("title", " Home "));
    assertEquals("Home", title.getTitle());
  }

  /** A comment holding a '>' after a space is read raw, so its links stay commented out. */
  @Test
  void commentWithMarkupHidesItsLinks() throws Exception {
    // The comment holds tags and a '>' after a space, and its anchor must not be found.
    assertEquals(List.of("http://www.example.com/shop/new.html New"),
        linksIn("<p>Menu</p><!-- old menu: <b>gone</b> <a href=\"old.html\">Old</a> --><a href=\"new.html\">New</a>"));

    // A comment that opens the document still holds its '<'.
    assertEquals(List.of("http://www.example.com/shop/new.html New"), linksIn("<!-- old: <a href=\"trap.html\">Old</a> -->\n"
        + "<html><head><title>T</title></head><body><a href=\"new.html\">New</a></body></html>"));
  }

  /** Links resolve against a BASE URL that has a path: "/x" at the host root, "x" beside the file. */
  @Test
  void linksResolveAgainstBaseWithPath() throws Exception {
    // BASE points into /garden/, so "/about.html" lands at the host root and "roses.html" beside
    // index.html.
    assertEquals(List.of("http://www.example.com/about.html About", "http://www.example.com/garden/roses.html Roses"),
        linksIn("<base href=\"http://www.example.com/garden/index.html\"><a href=\"/about.html\">About</a><a href=\"roses.html\">Roses</a>"));
  }

  /**
   * A fresh parser with a links filter resolved against ROOT, returning the entries that urls
   * builds.
   */
  private static List<String> linksIn(String html) throws Exception {
    HtmlParser parser = new HtmlParser();
    PageParserFilter links = new PageParserFilter(new URL(ROOT));
    parser.addHandler(links);
    parser.parseReader(new StringReader(html));
    return urls(links.getLinks());
  }
}
