/*
 * Checks that Md5Digest gives the same lowercase hex digest for a string and for a file holding
 * that text.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Md5DigestTest {

  @Test
  void md5OfStringAndFile(@TempDir Path dir) throws Exception {
    String abc = "900150983cd24fb0d6963f7d28e17f72";
    assertEquals(abc, Md5Digest.md5OfString("abc"));
    String path = dir.resolve("abc").toString();
    // Writing the same three characters lets both digests be compared with one value.
    FileUtil.writeText(path, "abc");
    assertEquals(abc, Md5Digest.md5OfFile(path));
  }
}
