package com.sybetia.nntp;

import java.io.StringWriter;

/** The news server of src/test/scripts/nntp-test-server.sh, as the environment names it. */
final class NntpTestServer {

  static final String HOST = env("NNTP_HOST", "127.0.0.1");
  static final int OPEN_PORT = Integer.parseInt(env("NNTP_OPEN_PORT", "1119"));
  static final int AUTH_PORT = Integer.parseInt(env("NNTP_AUTH_PORT", "1120"));
  static final String USER = env("NNTP_USER", "tester");
  static final String PASS = env("NNTP_PASS", "s3cret");

  private static String env(String name, String fallback) {
    return System.getenv().getOrDefault(name, fallback);
  }

  /** The header text of article n of local.test, as commons-net returns it. */
  static String headerOf(long n) throws Exception {
    NntpClient client = new NntpClient(HOST, OPEN_PORT);
    client.setDefaultTimeout(5000);
    client.connectAndLogin();
    client.selectNewsgroup("local.test");
    StringWriter text = new StringWriter();
    client.retrieveArticleHeader(n).transferTo(text);
    client.disconnect();
    return text.toString();
  }
}
