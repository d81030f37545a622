package com.sybetia.env;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvTest {

  /** Lines printed by main() in a child JVM whose environment the test sets. */
  private static List<String> child;

  /** Run in the child JVM: loads its environment and prints what a caller reads from it. */
  public static void main(String[] args) throws Exception {
    SystemEnvLoader.loadSystemEnvironment();
    System.out.println(System.getProperty("SPACED"));
    System.out.println(SystemUtils.getUserName());
    System.out.println(String.join("|", SystemUtils.getHomeDirectory(), SystemUtils.getUserProfileDirectory(),
        SystemUtils.getAppDataDirectory(), SystemUtils.getPicturesDirectory(), SystemUtils.getDocumentsDirectory(),
        SystemUtils.getMusicDirectory(), SystemUtils.getVideosDirectory()));
  }

  @BeforeAll
  static void runChild() throws Exception {
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=/home/tester", "-cp",
        System.getProperty("java.class.path"), EnvTest.class.getName());
    Map<String, String> env = pb.environment();
    env.remove("USERNAME");
    env.put("USER", "tester");
    env.put("HOME", "/home/tester");
    env.put("SPACED", "two words=one value");
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    Process p = pb.start();
    child = new String(p.getInputStream().readAllBytes()).lines().toList();
    assertEquals(0, p.waitFor());
  }

  @Test
  void osCodesAndNames() {
    assertEquals(OsType.LINUX, SystemUtils.getOsType()); // the tests run on Linux
    for (int code = 1; code <= 26; code++)
      assertEquals(code, OsType.toCode(OsType.fromCode(code)));
    assertNull(OsType.fromCode(27));
    assertEquals(-1, OsType.toCode(null));
    assertEquals(SystemUtils.WINDOWS_VISTA, OsType.toDisplayName(OsType.WINVISTA));
    assertEquals(SystemUtils.OS_2, OsType.toDisplayName(OsType.fromCode(12)));
    assertEquals(OsType.WINXP, OsType.fromName("Mozilla/4.0 (compatible; MSIE 6.0; Windows XP)"));
    assertEquals(OsType.MAC, OsType.fromName("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7)"));
    assertEquals(OsType.LINUX, OsType.fromName("Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Firefox/120.0"));
    assertTrue(OsType.isUnix(OsType.LINUX) && OsType.isWindows(OsType.WIN_UNKNOWN) && !OsType.isWindows(null));
  }

  /** detect reads its argument, not os.name again. */
  @Test
  void detectUsesItsArgument() {
    assertEquals(OsType.WINXP, OsType.detect("Windows XP"));
    assertEquals(OsType.WIN_UNKNOWN, OsType.detect("windows 10"));
    assertEquals(OsType.MAC, OsType.detect("mac os x"));
  }

  /** Android user agents also say "Linux". */
  @Test
  void androidUserAgentIsAndroid() {
    assertEquals(OsType.ANDROID, OsType.fromName("Mozilla/5.0 (Linux; Android 14; Pixel 8) Mobile Safari/537.36"));
  }

  /** A value with spaces and '=' arrives whole and unquoted. */
  @Test
  void environmentLoadedIntoProperties() {
    assertEquals("two words=one value", child.get(0));
  }

  /** env runs before `sh -c set`, whose dash output quoted the user name ('tester'). */
  @Test
  void userNameUnquoted() {
    assertEquals("tester", child.get(1));
  }

  /** Standard folders on Linux. */
  @Test
  void foldersOnLinux() {
    assertEquals("/home/tester|/home/tester|/home/tester|/home/tester/Pictures|/home/tester/Documents"
        + "|/home/tester/Music|/home/tester/Videos", child.get(2));
  }

  /** runCommand starts the command without waiting for it. */
  @Test
  void runCommandRunsIt(@TempDir Path dir) throws Exception {
    File made = dir.resolve("made").toFile();
    SystemUtils.runCommand("touch " + made);
    for (int i = 0; i < 100 && !made.exists(); i++)
      Thread.sleep(50);
    assertTrue(made.exists());
  }
}
