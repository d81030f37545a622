/*
 * Tests FileUtil helpers in a JUnit temporary directory: copy, move, backup rotation, recursive
 * delete, path resolution, naming, size formatting, and file searches with and without recursion.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

  @TempDir
  Path dir;

  @Test
  void fileAndPathHelpers() throws Exception {
    // Later paths are built by appending to base, so it has to end in a separator.
    String base = FileUtil.withTrailingSeparator(dir.toString());
    FileUtil.writeText(base + "dog.txt", "woof");
    FileUtil.copyFile(base + "dog.txt", base + "cat.txt");
    // Rotating with 2 backups is expected to leave the current file's copy at dog.txt.BAK1.
    FileUtil.rotateBackups(base + "dog.txt", 2);
    assertTrue(FileUtil.fileExists(base + "dog.txt.BAK1"));
    FileUtil.makeDirectories(base + "a/b");
    FileUtil.moveFile(base + "cat.txt", base + "a/b/cat.txt");
    // cat.txt holds the four bytes of "woof" after the copy and the move.
    assertEquals(4, FileUtil.getFileSize(base + "a/b/cat.txt"));
    assertEquals("cat.txt", FileUtil.getFileName(base + "a/b/cat.txt"));
    // A trailing separator on the argument does not count as a level: the parent of a/b/ is a/.
    assertEquals(base + "a/", FileUtil.getParentDirectory(base + "a/b/"));
    // The last segment q is dropped before ../z is applied, so y stays and z is appended.
    assertEquals("/x/y/z", FileUtil.resolvePath("/x/y/q", "../z"));
    // An existing "(1)" counter is incremented rather than a second counter being added.
    assertEquals("dog(2).txt", FileUtil.generateUniqueName("dog(1).txt"));
    assertEquals("dog.jpg", FileUtil.replaceExtension("dog.txt", "jpg"));
    // 1536 bytes is 1.5 times 1024, shown with one decimal.
    assertEquals("1.5 KB", FileUtil.formatSize(1536));
    // The result 3 matches a, b and cat.txt together.
    assertEquals(3, FileUtil.deleteRecursive(base + "a", true));
    assertTrue(!FileUtil.fileExists(base + "a"));
  }

  @Test
  void readTextFileKeepsLineBreaks() throws Exception {
    String path = dir.resolve("t.txt").toString();
    FileUtil.writeText(path, "Hello\nWorld\n");
    assertEquals("Hello\nWorld\n", FileUtil.readTextFile(path));
  }

  @Test
  void findAndCountHonourRecurse() throws Exception {
    FileUtil.writeText(dir.resolve("top.txt").toString(), "x");
    FileUtil.makeDirectory(dir.resolve("sub").toString());
    FileUtil.writeText(dir.resolve("sub/deep.txt").toString(), "x");
    String d = dir.toString();
    // With recurse false only top.txt is found; sub/deep.txt appears only with recurse true.
    List<String> found = new FileUtil().findFiles(d, ".txt", false);
    assertEquals(List.of(dir.resolve("top.txt").toString()), found);
    assertEquals(1, FileUtil.countFiles(d, ".txt", false));
    assertEquals(2, new FileUtil().findFiles(d, ".txt", true).size());
    assertEquals(2, FileUtil.countFiles(d, ".txt", true));
  }

  @Test
  void listMatchingFilesAddsSeparator() throws Exception {
    FileUtil.writeText(dir.resolve("readme.txt").toString(), "x");
    List<String> found = new FileUtil().listMatchingFiles(dir.toString(), "READ");
    // "READ" finds readme.txt, so matching ignores case here, and the result joins directory and
    // name with a separator.
    assertEquals(List.of(dir + File.separator + "readme.txt"), found);
  }
}
