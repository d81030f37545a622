/*
 * Checks ResourceUtil's lookup of bundle strings, formatting with arguments and locales, and
 * reading a resource file as raw text.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResourceUtilTest {

  @Test
  void bundleStrings() throws Exception {
    String bundle = "com.sybetia.util.testmessages";
    assertEquals("Hello", ResourceUtil.getString(bundle, "greeting"));
    // French is expected to give the same text as the default lookup.
    assertEquals("Hello", ResourceUtil.getStringForLocale(bundle, "greeting", Locale.FRENCH));
    assertEquals("Deleted 30 records, it's done.", ResourceUtil.getStringWithArg(bundle, "deleted", "30"));
    // German formatting groups 1234 as 1.234.
    assertEquals("Deleted 1.234 records, it's done.",
        ResourceUtil.getFormattedStringForLocale(bundle, "deleted", new Object[] {1234}, Locale.GERMAN));
    // Raw reading keeps the file's CRLF line ends.
    assertTrue(ResourceUtil.readResourceText(ResourceUtilTest.class, "testmessages.properties")
        .startsWith("greeting=Hello\r\ndeleted="));
  }
}
