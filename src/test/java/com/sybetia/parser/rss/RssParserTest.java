/*
 * Tests the RSS parser with two handlers on one parse: a channel filter that keeps channel fields
 * and the image block apart, and an item filter that keeps one field map per item. Field names
 * come back upper-cased as map keys. The tests pin down how runs of whitespace in text collapse to
 * one space. They also pin down how CDATA sections are returned: with their bracket markers, but
 * without the opening "<!" and the closing ">".
 */
package com.sybetia.parser.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RssParserTest {

  /** Channel, image block and items of an RSS 2.0 feed read from a file: URL. */
  @Test
  void readsChannelImageAndItems(@TempDir Path dir) throws Exception {
    // The feed is written to a temporary file so that parseUrl reads it through a file: URL rather
    // than from a reader.
    Path feed = dir.resolve("feed.xml");
    Files.writeString(feed, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
        + "<title>Garden News</title><link>http://www.example.com/</link>\n"
        + "<description>Weekly   tips</description><language>en</language>\n"
        + "<image><url>http://www.example.com/logo.png</url><title>Logo</title></image>\n"
        + "<item><title>Roses</title><link>http://www.example.com/roses</link>\n"
        + "<pubDate>Mon, 03 Mar 2025 10:00:00 GMT</pubDate></item>\n"
        + "<item><title>Tulips</title><description><![CDATA[Plant <b>bulbs</b> now]]></description></item>\n"
        + "<item><title>Lawns</title><description>Mow\n high</description></item>\n</channel></rss>\n");

    RssParser parser = new RssParser();
    RssChannelFilter channel = new RssChannelFilter();
    RssItemFilter items = new RssItemFilter();
    parser.addHandler(channel);
    parser.addHandler(items);
    parser.parseUrl(feed.toUri().toURL());

    Map<String, String> c = channel.getChannelFields();
    assertEquals("Garden News", c.get("TITLE"));
    assertEquals("http://www.example.com/", c.get("LINK"));
    // The three spaces in the source text are expected to collapse to one.
    assertEquals("Weekly tips", c.get("DESCRIPTION"));
    assertEquals("en", c.get("LANGUAGE"));
    // Fields inside the image element go to the image map, so its TITLE "Logo" does not overwrite
    // the channel TITLE.
    assertEquals("http://www.example.com/logo.png", channel.getImageFields().get("URL"));
    assertEquals("Logo", channel.getImageFields().get("TITLE"));

    assertEquals(3, items.getItems().size());
    Map<String, String> roses = items.getItems().get(0);
    assertEquals("Roses", roses.get("TITLE"));
    assertEquals("http://www.example.com/roses", roses.get("LINK"));
    // The date text is kept exactly as written, not parsed or reformatted.
    assertEquals("Mon, 03 Mar 2025 10:00:00 GMT", roses.get("PUBDATE"));
    // CDATA content is returned raw, markup included, with the "[CDATA[" and "]]" markers still in
    // place.
    assertEquals("[CDATA[Plant <b>bulbs</b> now]]", items.getItems().get(1).get("DESCRIPTION"));
    // The newline plus space inside the description becomes a single space.
    assertEquals("Mow high", items.getItems().get(2).get("DESCRIPTION"));
  }

  /** A self-closing image with attributes ends the image, so later fields stay the channel's. */
  @Test
  void selfClosingImageWithAttributesEndsImage() throws Exception {
    RssParser parser = new RssParser();
    RssChannelFilter channel = new RssChannelFilter();
    parser.addHandler(channel);
    // The self-closing image tag must end the image block at once; otherwise the following title
    // would land in the image map.
    parser.parseReader(new StringReader("<rss><channel><image url=\"http://www.example.com/logo.png\"/><title>Garden News</title>"));
    assertEquals("Garden News", channel.getChannelFields().get("TITLE"));
    // Attributes on the image tag are not read as image fields, so the image map stays empty.
    assertEquals(Map.of(), channel.getImageFields());
  }

  /**
   * Parses the string with only an item filter attached and returns the field map of the first
   * item found.
   */
  private static Map<String, String> firstItem(String rss) throws Exception {
    RssParser parser = new RssParser();
    RssItemFilter items = new RssItemFilter();
    parser.addHandler(items);
    parser.parseReader(new StringReader(rss));
    return items.getItems().get(0);
  }

  /** The closing tag after a CDATA section that ends in its own token stays a closing tag. */
  @Test
  void closingTagAfterCdataIsClosing() throws Exception {
    Map<String, String> item = firstItem("<rss><channel><item><title>Roses</title>"
        + "<description><![CDATA[Prune now]]></description><link>http://www.example.com/r</link></item>");
    // The key set shows that the closing description tag after the CDATA token closed the field,
    // so LINK was read as its own field and not swallowed into the description; ITEM itself also
    // appears as a key.
    assertEquals(Set.of("ITEM", "TITLE", "DESCRIPTION", "LINK"), item.keySet());
    assertEquals("[CDATA[Prune now]]", item.get("DESCRIPTION"));
  }

  /** A CDATA section holding ']' is read to the "]]>" that ends it. */
  @Test
  void cdataHoldingBracketIsReadWhole() throws Exception {
    Map<String, String> item = firstItem("<rss><channel><item><description><![CDATA[<p>Wrap pots [see photos]</p>]]>"
        + "</description><title>Pots</title></item>");
    // The ']' in "[see photos]" does not end the section; only "]]>" does, and the title after it
    // is read normally.
    assertEquals("[CDATA[<p>Wrap pots [see photos]</p>]]", item.get("DESCRIPTION"));
    assertEquals("Pots", item.get("TITLE"));

    // A "]]" that is not followed by '>' is content; input that ends in the section keeps what was read.
    item = firstItem("<rss><channel><item><description><![CDATA[<p>Use <code>a[b[0]]</code> here</p>]]></description></item>");
    assertEquals("[CDATA[<p>Use <code>a[b[0]]</code> here</p>]]", item.get("DESCRIPTION"));
    // Here the input ends inside the section; the expected value keeps what was read, with the
    // space before "b" dropped.
    item = firstItem("<rss><channel><item><description><![CDATA[<p>a[0]] b");
    assertEquals("[CDATA[<p>a[0]]b", item.get("DESCRIPTION"));
  }
}
