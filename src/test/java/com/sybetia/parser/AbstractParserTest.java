package com.sybetia.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybetia.parser.html.HtmlParser;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class AbstractParserTest {

  /** Mend: handlers run in ascending order for beforeParse, filter and afterParse. */
  @Test
  void handlersRunInOrder() throws Exception {
    StringBuilder log = new StringBuilder();
    HtmlParser parser = new HtmlParser();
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
    parser.parseStream(new ByteArrayInputStream("<p>".getBytes()));

    assertEquals("b1b2b3b4b5f1f2f3f4f5a1a2a3a4a5", log.toString());
  }
}
