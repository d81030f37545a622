/*
 * Checks StringUtils' cutting, casing, escaping, splitting, parsing and matching helpers, its
 * exception descriptions and its text between markers.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

  @Test
  void stringHelpers() {
    // Eight characters give "hello wo", which is cut back to the last whole word, "hello".
    assertEquals("hello", StringUtils.leftAtWord("hello world", 8));
    assertEquals("ef", StringUtils.right("abcdef", 2));
    assertEquals("Hello Big World", StringUtils.titleCase("hello BIG world"));
    assertEquals("Country code", StringUtils.splitCamelCase("countryCode"));
    assertEquals("countryCode", StringUtils.toCamelCase("Country code"));
    // é is written as a backslash-u escape of four hex digits, and unescapeUnicode reverses it.
    assertEquals("caf\\u00e9", StringUtils.escapeUnicode("caf\u00e9"));
    assertEquals("caf\u00e9", StringUtils.unescapeUnicode("caf\\u00e9"));
    // A single quote is doubled.
    assertEquals("it''s", StringUtils.escapeQuotes("it's"));
    assertEquals("a\r\nb", StringUtils.toCrlf("a\nb"));
    // Only the first two parts are kept, joined again with the separator.
    assertEquals("a,b", StringUtils.firstParts("a,b,c", ",", 2));
    assertTrue(StringUtils.isDecimal("-1.5"));
    assertFalse(StringUtils.isNumeric("1.2.3"));
    assertTrue(StringUtils.parseBoolean("Yes"));
    assertEquals(42, StringUtils.parseInt("42"));
    assertEquals(3, StringUtils.countChar("banana", 'a'));
  }

  @Test
  void matchesRegexFlagMeansCaseSensitive() {
    // True means case-sensitive, so lowercase "hello" does not match "Hello".
    assertFalse(StringUtils.matchesRegex("Hello World", "hello", true));
    assertTrue(StringUtils.matchesRegex("Hello World", "hello", false));
  }

  /**
   * The exception is made in its own method, so its stack trace has a raised frame for the test to
   * look for.
   */
  private static Exception raised() {
    return new IllegalStateException("boom");
  }

  @Test
  void describeExceptionKeepsOriginalTrace() {
    // The description must include the trace from where the exception was created, not from where
    // it was described.
    assertTrue(StringUtils.describeException(raised()).contains(".raised("));
    assertTrue(StringUtils.describeExceptionWithPrefix("p", raised()).contains(".raised("));
  }

  @Test
  void substringBetweenEqualMarkers() {
    // When the opening and closing markers are the same, the result is the text between the first
    // two occurrences.
    assertEquals("hi", StringUtils.substringBetweenChars("say \"hi\" now", '"', '"'));
    assertEquals("bold", StringUtils.substringBetweenStrings("some **bold** text", "**", "**"));
  }
}
