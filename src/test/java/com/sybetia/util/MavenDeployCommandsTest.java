/*
 * Checks that MavenDeployCommands reads a Maven "missing artifact" report and prints one mvn
 * deploy:deploy-file command for each artifact line.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MavenDeployCommandsTest {

  /** Only the groupId is split into folders; the artifactId keeps its dots. */
  @Test
  void printsOneCommandPerArtifactLine(@TempDir Path dir) throws Exception {
    String missing = dir.resolve("missing.txt").toString();
    // The report has a header line and one artifact line, so exactly one command is expected.
    FileUtil.writeText(missing, "[INFO] Missing:\n"
        + "1) artifact org.eclipse.core:org.eclipse.core.runtime:jar:3.4.0\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    // The command goes to System.out, so output is captured here, and the finally block restores
    // the old stream even if the call throws.
    System.setOut(new PrintStream(out, true));
    try {
      MavenDeployCommands.generateDeployCommands(missing, "/repo", "http://127.0.0.1/r/", "int");
    } finally {
      System.setOut(old);
    }
    char s = java.io.File.separatorChar;
    // The expected path joins the groupId folders with backslashes and the remaining parts with
    // the platform separator.
    String file = "/repo/org\\eclipse\\core" + s + "org.eclipse.core.runtime" + s + "3.4.0"
        + s + "org.eclipse.core.runtime-3.4.0.jar";
    // The trim drops the line end that follows the printed command.
    assertEquals("mvn deploy:deploy-file -Durl=http://127.0.0.1/r/ -DrepositoryId=int -Dfile=\""
        + file + "\" -Dpackaging=jar -DgroupId=org.eclipse.core"
        + " -DartifactId=org.eclipse.core.runtime -Dversion=3.4.0", out.toString().trim());
  }
}
