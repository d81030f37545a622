/*
 * Feeds a small XML catalog through an empty SaxStreamParser subclass to a PlantHandler, which
 * pairs each plant's sku with its name text. It checks that entities and CDATA arrive as plain
 * text and that afterParse runs once the parse is done.
 */
package com.sybetia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

class SaxStreamParserTest {

  /** Collects each plant's name and the sku attribute of its element. */
  static class PlantHandler extends OrderedSaxHandler {
    final List<String> plants = new ArrayList<>();
    /**
     * Non-null only inside a name element, so text elsewhere is dropped. SAX may split one text
     * run over several characters calls, which is why text is appended.
     */
    StringBuilder text;
    /**
     * Set at each plant start and read at the matching name end, so each name pairs with its own
     * plant's sku.
     */
    String sku;
    boolean done;

    @Override
    public void startElement(String uri, String local, String qName, Attributes atts) {
      if (qName.equals("plant")) {
        sku = atts.getValue("sku");
      } else if (qName.equals("name")) {
        text = new StringBuilder();
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (text != null) {
        text.append(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String local, String qName) {
      if (qName.equals("name")) {
        // For example "R1" plus the collected "Rose & Thorn" gives "R1 Rose & Thorn".
        plants.add(sku + " " + text);
        text = null;
      }
    }

    @Override
    public void afterParse() {
      done = true;
    }
  }

  /**
   * No overrides, so the parse relies on SaxStreamParser's own behaviour.
   */
  static class CatalogParser extends SaxStreamParser {
  }

  /** A SAX parse through a SaxStreamParser subclass and an OrderedSaxHandler subclass. */
  @Test
  void parsesThroughOrderedHandler() throws Exception {
    // "&amp;" must arrive as one "&", and the CDATA section keeps "<white>" as text.
    String xml = "<?xml version=\"1.0\"?>\n<catalog>\n"
        + "<plant sku=\"R1\"><name>Rose &amp; Thorn</name></plant>\n"
        + "<plant sku=\"T2\"><name>Tulip</name></plant>\n"
        + "<plant sku=\"L3\"><name><![CDATA[Lily <white>]]></name></plant>\n</catalog>";
    CatalogParser parser = new CatalogParser();
    PlantHandler handler = new PlantHandler();
    parser.addHandler(handler);
    parser.parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

    assertEquals(List.of("R1 Rose & Thorn", "T2 Tulip", "L3 Lily <white>"), handler.plants);
    assertTrue(handler.done);
  }
}
