package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {

  @TempDir
  Path dir;

  private String zipOneFile() throws Exception {
    String src = dir.resolve("a.txt").toString();
    FileUtil.writeText(src, "alpha");
    String zip = dir.resolve("t.zip").toString();
    ZipUtils.zipFiles(zip, new String[] {src});
    return zip;
  }

  @Test
  void zipAndUnzip() throws Exception {
    String zip = zipOneFile();
    String entry = dir.resolve("a.txt").toString();
    String out = dir.resolve("one.txt").toString();
    ZipUtils.extractEntry(zip, entry, out);
    assertEquals("alpha\n", FileUtil.readTextFile(out));
    String flat = dir.resolve("flat").toString();
    FileUtil.makeDirectory(flat);
    ZipUtils.extractAll(zip, flat, false);
    assertEquals("alpha\n", FileUtil.readTextFile(flat + "/a.txt"));
  }

  @Test
  void extractAllWithFoldersCreatesThem() throws Exception {
    String zip = zipOneFile();
    String out = dir.resolve("out").toString();
    ZipUtils.extractAll(zip, out, true);
    assertEquals("alpha\n", FileUtil.readTextFile(out + dir.resolve("a.txt")));
  }
}
