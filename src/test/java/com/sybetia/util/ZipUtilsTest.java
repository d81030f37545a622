package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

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

  /** Descriptors of this process (Linux /proc) that are open on the given file. */
  private static long openHandles(String file) throws IOException {
    Path real = Path.of(file).toRealPath();
    try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          return Files.readSymbolicLink(fd).equals(real);
        } catch (IOException e) {
          return false;
        }
      }).count();
    }
  }

  @Test
  void zipFileIsClosedAfterUse() throws Exception {
    String zip = zipOneFile();
    String entry = dir.resolve("a.txt").toString();
    ZipUtils.extractAll(zip, dir.resolve("all").toString(), false);
    ZipUtils.extractEntry(zip, entry, dir.resolve("one.txt").toString());
    ZipUtils.getEntryStream(zip, entry).close();
    assertThrows(IOException.class, () -> ZipUtils.getEntryStream(zip, "missing.txt"));
    assertEquals(0, openHandles(zip));
  }
}
