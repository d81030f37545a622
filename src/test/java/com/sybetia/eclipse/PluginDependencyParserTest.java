/*
 * Writes a small feature or product XML to a temp file, runs PluginDependencyParser on it and
 * compares what it prints to System.out. Each plugin prints as a plugin element with tab-indented
 * attributes, zero sizes and version 0.0.0. A feature's imports come out sorted by id with the
 * duplicate dropped.
 */
package com.sybetia.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginDependencyParserTest {

  @TempDir
  Path dir;

  private String run(String xml, boolean product) throws Exception {
    Path file = dir.resolve("in.xml");
    Files.writeString(file, xml);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // Printing is captured by swapping System.out; the finally block puts the old stream back even
    // when parsing throws.
    System.setOut(new PrintStream(out, true));
    try {
      if (product) {
        new PluginDependencyParser().parseProduct(file.toString());
      } else {
        new PluginDependencyParser().parseFeature(file.toString());
      }
    } finally {
      System.setOut(old);
    }
    // Turns the platform line separator into "\n" so the expected strings match on every OS.
    return out.toString().replace(System.lineSeparator(), "\n");
  }

  private static String entry(String id) {
    return "<plugin\n\tid=\"" + id + "\"\n\tdownload-size=\"0\"\n\tinstall-size=\"0\"\n"
        + "\tversion=\"0.0.0\"\n\tunpack=\"false\"/>\n";
  }

  @Test
  void listsSortedPluginsOfFeatureAndProduct() throws Exception {
    assertEquals(entry("a.core") + entry("b.ui"), run("<feature><requires>"
        + "<import plugin='b.ui'/><import plugin='a.core'/><import plugin='b.ui'/></requires></feature>", false));
    assertEquals(entry("x.app"), run("<product><plugins><plugin id='x.app'/></plugins></product>", true));
  }
}
