package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {

  @Test
  void urlHelpers() throws Exception {
    URL page = new URL("http://www.shop.example.com/a/b.html?q=x%20y&q=z");
    assertEquals(Map.of("q", List.of("x y", "z")), UrlUtils.parseQuery(page));
    assertEquals("example.com", UrlUtils.getDomain(page));
    assertEquals("http://www.shop.example.com", UrlUtils.getOrigin(page));
    assertTrue(UrlUtils.isSameHost(page, new URL("http://WWW.shop.example.com/")));
    assertEquals("http://www.shop.example.com/a/c.html", UrlUtils.resolveUrl(page, "c.html").toString());
    assertEquals("http://www.shop.example.com/x/d.html",
        UrlUtils.resolveUrl(page, "javascript:open('/x/d.html')").toString());
    assertEquals("a%20b%2Cc", UrlUtils.encodeUrl("a b,c"));
    assertEquals("http://n.org/p", UrlUtils.getNestedUrl(new URL("http://r.org/go?u=http://n.org/p")).toString());
    assertTrue(UrlUtils.isRootUrl(new URL("http://r.org/")));
    assertEquals("report.pdf", UrlUtils.getFileNameForMimeType(new URL("http://r.org/report"), "application/pdf"));
  }

  @Test
  void parseQueryEmptyValue() throws Exception {
    Map<String, List<String>> q = UrlUtils.parseQuery("http://x.com/p?first=&last=Smith");
    assertEquals(Map.of("first", List.of(""), "last", List.of("Smith")), q);
  }

  @Test
  void resolveUrlAgainstFolderContext() throws Exception {
    URL dir = new URL("http://www.example.com/dir/");
    assertEquals("http://www.example.com/dir/file.html", UrlUtils.resolveUrl(dir, "file.html").toString());
    assertEquals("http://www.example.com/dir/sub/f.html", UrlUtils.resolveUrl(dir, "sub/f.html").toString());
    assertEquals("http://www.example.com/dir/e/f.html", UrlUtils.resolveUrl(dir, "e/f.html").toString());
  }

  @Test
  void resolveUrlJavascriptOnlyAsScheme() throws Exception {
    URL base = new URL("http://www.example.com/index.html");
    assertEquals("http://www.example.com/javascript-basics.html",
        UrlUtils.resolveUrl(base, "javascript-basics.html").toString());
    assertEquals("http://www.example.com/a.htm", UrlUtils.resolveUrl(base, " JavaScript:go('a.htm')").toString());
  }

  @Test
  void fileNameParameterKeepsLastSegment() throws Exception {
    assertEquals("r.pdf", UrlUtils.getFileNameForMimeType(new URL("http://r.org/get"), "application/pdf; name=docs/r.pdf"));
  }

  @Test
  void isSubPathOfFolder() throws Exception {
    assertTrue(UrlUtils.isSubPath(new URL("http://x.com/docs/a.html"), new URL("http://x.com/docs/")));
    assertFalse(UrlUtils.isSubPath(new URL("http://x.com/a/p.html"), new URL("http://x.com/a/docs/")));
  }
}
