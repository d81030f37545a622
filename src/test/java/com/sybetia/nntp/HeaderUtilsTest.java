package com.sybetia.nntp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class HeaderUtilsTest {

  /** The headers of an article fetched from the server, and its quoted charset. */
  @Test
  void parsesHeadersOfAFetchedArticle() throws Exception {
    String text = NntpTestServer.headerOf(1);
    Map<String, String> headers = HeaderUtils.parseHeaders(text);
    assertEquals("First test article", headers.get("Subject"));
    assertEquals("Tester <tester@example.com>", headers.get("From"));
    assertEquals("local.test", headers.get("Newsgroups"));
    assertEquals("utf-8", HeaderUtils.extractHeaderValue(text, "charset"));
  }

  /** A folded line holding a colon continues the header before it. */
  @Test
  void foldedLineWithColonContinuesTheHeader() throws Exception {
    Map<String, String> headers = HeaderUtils.parseHeaders(NntpTestServer.headerOf(3));
    assertEquals("Re: folded subject continued: with a colon on the folded line",
        headers.get("Subject"));
  }

  /** An unquoted value ends before the CR of a CRLF line end. */
  @Test
  void unquotedValueEndsBeforeCr() throws Exception {
    assertEquals("utf-8", HeaderUtils.extractHeaderValue(NntpTestServer.headerOf(2), "charset"));
  }

  /** An unquoted value ends before the next parameter on its line. */
  @Test
  void unquotedValueEndsBeforeTheNextParameter() throws Exception {
    assertEquals("utf-8", HeaderUtils.extractHeaderValue(
        "Content-Type: text/plain; charset=utf-8; format=flowed\r\n", "charset"));
  }
}
