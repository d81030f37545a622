/*
 * Tests that image filters attached to one HtmlParser collect image URLs resolved against the page
 * URL, and that the image-page filter records pages reached through linked images. All three
 * filters are registered before a single parse and are fed by it. Their results are read back only
 * after parsing ends.
 */
package com.sybetia.parser.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImageParserFilterTest {

  /** Images with and without skipAnchorThumbs, and the pages that images link to. */
  @Test
  void findsImagesAndImagePages() throws Exception {
    // The page mixes a body background, a thumbnail linking to a larger image, a thumbnail linking
    // to an HTML page, an unlinked image, a link to another host and an image input, so each
    // source of an image URL appears once.
    String html = "<html><body background=\"img/bg.png\"><h1>Gallery</h1>\n"
        + "<a href=\"big/rose.jpg\"><img src=\"thumbs/rose.jpg\" width=\"80\" height=\"60\"></a>\n"
        + "<a href=\"tulip.html\"><img src=\"thumbs/tulip.gif\"></a> <img src=\"logo.png\">\n"
        + "<a href=\"http://elsewhere.org/p.html\"><img src=\"ext.jpg\"></a>\n"
        + "<input type=\"image\" src=\"go.gif\"></body></html>";
    URL root = new URL("http://www.example.com/gallery/index.html");

    HtmlParser parser = new HtmlParser();
    ImageParserFilter all = new ImageParserFilter(root, false);
    // With skipAnchorThumbs true, the rose thumbnail is expected to give way to the big/rose.jpg
    // it links to, while the tulip thumbnail stays because its link leads to a page, not an image.
    ImageParserFilter noThumbs = new ImageParserFilter(root, true);
    ImagePageParserFilter pages = new ImagePageParserFilter(root);
    parser.addHandler(all);
    parser.addHandler(noThumbs);
    parser.addHandler(pages);
    parser.parseStream(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));

    String g = "http://www.example.com/gallery/";
    assertEquals(List.of(g + "img/bg.png", g + "thumbs/rose.jpg", g + "thumbs/tulip.gif", g + "logo.png",
        g + "ext.jpg", g + "go.gif"), all.getImages().stream().map(i -> i.getUrl().toString()).toList());
    assertEquals(List.of(g + "img/bg.png", g + "big/rose.jpg", g + "thumbs/tulip.gif", g + "logo.png",
        g + "ext.jpg", g + "go.gif"), noThumbs.getImages().stream().map(i -> i.getUrl().toString()).toList());
    // Only tulip.html is expected: big/rose.jpg links to an image, and the link to elsewhere.org
    // is not listed either.
    assertEquals(1, pages.getImagePages().size());
    assertEquals(g + "tulip.html", pages.getImagePages().get(0).getUrl().toString());
    // getLocation gives the image that made the link an image page, here the tulip thumbnail,
    // resolved like the other URLs.
    assertEquals(g + "thumbs/tulip.gif", pages.getImagePages().get(0).getLocation().getUrl().toString());
  }

  /** A linked image without src is skipped instead of aborting the parse. */
  @Test
  void linkedImageWithoutSrcIsSkipped() throws Exception {
    HtmlParser parser = new HtmlParser();
    ImagePageParserFilter pages = new ImagePageParserFilter(new URL("http://www.example.com/index.html"));
    parser.addHandler(pages);
    // The first link's img carries only data-src and no src; the expected result shows the second
    // link still being recorded.
    parser.parseReader(new StringReader("<a href=\"p.html\"><img data-src=\"x.jpg\"></a>"
        + "<a href=\"q.html\"><img src=\"q.jpg\"></a>"));

    assertEquals(1, pages.getImagePages().size());
    assertEquals("http://www.example.com/q.html", pages.getImagePages().get(0).getUrl().toString());
  }
}
