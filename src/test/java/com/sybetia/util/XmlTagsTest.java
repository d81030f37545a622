package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlTagsTest {

  @Test
  void xmlTextHelpers() {
    assertEquals("<a>x &amp; &lt;y&gt;</a>", XmlTags.toElement("a", "x & <y>"));
    assertEquals("<a/>", XmlTags.toElement("a", null));
    String xml = "<r><p><n>Ann</n></p>" + XmlTags.toIntElement("c", 2) + "</r>";
    assertEquals("Ann", XmlTags.getChildText(xml, "p", "n"));
    assertTrue(XmlTags.containsElement(xml, "c"));
    assertEquals(List.of("<c>2</c>"), XmlTags.findAllElements(xml, "c"));
    Map<String, String> attrs = XmlTags.parseAttributes("<img SRC=\"a.png\" alt='A b'>", true);
    assertEquals(Map.of("src", "a.png", "alt", "A b"), attrs);
    assertEquals("ab.c", XmlTags.sanitizeName("a*b.c\""));
  }

  @Test
  void findAllElementsTakesFirstStartTag() {
    assertEquals(List.of("<item sku='A1'>Pen</item>", "<item>Ink</item>"),
        XmlTags.findAllElements("<item sku='A1'>Pen</item><item>Ink</item>", "item"));
  }

  @Test
  void closingTagIsSearchedAfterStartTag() {
    String xml = "<r><a x='1'>q</a><a>r</a></r>";
    assertEquals("<a>r</a>", XmlTags.findElement(xml, "a"));
    assertEquals("r", XmlTags.getElementText(xml, "a"));
  }
}
