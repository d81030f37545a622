/*
 * Checks the handler pipeline of a parser, using HtmlParser. Handlers added in scrambled order run
 * sorted by their order value in each of beforeParse, filter and afterParse, and one parser
 * instance can read two inputs in a row, passing each tag to filter together with the text that
 * follows it.
 */
package com.sybetia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybetia.parser.html.HtmlParser;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractParserTest {

  /** Handlers run in ascending order for beforeParse, filter and afterParse. */
  @Test
  void handlersRunInOrder() throws Exception {
    StringBuilder log = new StringBuilder();
    HtmlParser parser = new HtmlParser();
    // Added as 5, 1, 4, 2, 3, so insertion order cannot pass for sorted order. The expected log
    // runs each phase over 1 to 5 before the next phase starts.
    for (int order : new int[] {5, 1, 4, 2, 3}) {
      OrderedHandler h = new OrderedHandler() {
        @Override
        public void beforeParse() {
          log.append("b").append(getOrder());
        }

        @Override
        public void filter(Object o) {
          log.append("f").append(getOrder());
        }

        @Override
        public void afterParse() {
          log.append("a").append(getOrder());
        }
      };
      h.setOrder(order);
      parser.addHandler(h);
    }
    // A single "<p>" gives exactly one filter call per handler.
    parser.parseStream(new ByteArrayInputStream("<p>".getBytes()));

    assertEquals("b1b2b3b4b5f1f2f3f4f5a1a2a3a4a5", log.toString());
  }

  /** A parser reads a second input, and keeps the text that ends an input. */
  @Test
  void secondInputAndTrailingTextAreRead() throws Exception {
    List<String> seen = new ArrayList<>();
    HtmlParser parser = new HtmlParser();
    parser.addHandler(new OrderedHandler() {
      @Override
      public void beforeParse() {
      }

      @Override
      public void filter(Object o) {
        seen.add(o.toString());
      }

      @Override
      public void afterParse() {
      }
    });
    parser.parseReader(new StringReader("<p>one"));
    parser.parseReader(new StringReader("<b>two</b> three"));

    // The "one" that ends the first input is kept with its tag, and the space before "three" is
    // gone from the "</b>" entry.
    assertEquals(List.of("<p>one", "<b>two", "</b>three"), seen);
  }
}
