/*
 * Runs NntpClient against the news server whose host, ports and credentials NntpTestServer reads
 * from the environment, and against a one-off local socket. The first test connects to the open
 * port, checks both login refusals on the authenticating port, then lists groups and article
 * numbers over one authenticated session. The second feeds the client a scripted reply sequence to
 * see how connectAndLogin treats a 401. The class timeout runs each test on its own thread, so a
 * hung socket fails the test instead of stalling the run.
 */
package com.sybetia.nntp;

import static com.sybetia.nntp.NntpTestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.nntp.NewsgroupInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.sybetia.net.nntp.NNTPGroup;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NntpClientTest {

  /**
   * A 5-second default timeout is set before connecting so a silent server makes the call fail
   * rather than block.
   */
  private static NntpClient connect(int port, String user, String pass) throws Exception {
    NntpClient client = new NntpClient(HOST, port, user, pass);
    client.setDefaultTimeout(5000);
    client.connectAndLogin();
    return client;
  }

  /** Log in without and with login, list groups and article numbers. */
  @Test
  void connectsLogsInAndListsGroupsAndArticles() throws Exception {
    NntpClient open = connect(OPEN_PORT, null, null);
    assertFalse(open.isAuthenticated());
    open.disconnect();
    AuthenticationException wrong = assertThrows(AuthenticationException.class,
        () -> connect(AUTH_PORT, USER, "wrong"));
    assertEquals("Invalid username or password.", wrong.getMessage());
    AuthenticationException missing = assertThrows(AuthenticationException.class,
        () -> connect(AUTH_PORT, null, null));
    assertEquals("A username and password is required for this server.", missing.getMessage());

    NntpClient client = connect(AUTH_PORT, USER, PASS);
    assertTrue(client.isAuthenticated());
    Map<String, Newsgroup> groups = new HashMap<>();
    for (Newsgroup group : client.listGroups()) {
      groups.put(group.getName(), group);
    }
    Newsgroup test = groups.get("local.test");
    // For local.test the first article is 1 and both the number and the count are 3, matching
    // articles 1 to 3.
    assertEquals(List.of(1L, 3L, 3L),
        List.of(test.getFirstArticle(), test.getNumber(), test.getArticleCount()));
    assertEquals(PostingPermission.PERMITTED, test.getPermission());
    assertEquals(0L, groups.get("local.empty").getArticleCount());
    assertEquals(PostingPermission.MODERATED, groups.get("local.moderated").getPermission());
    assertEquals(PostingPermission.PROHIBITED, groups.get("local.closed").getPermission());
    // groups equal by name hash alike, so a set of them finds one by name
    assertTrue(new HashSet<>(groups.values()).contains(new Newsgroup("local.test")));

    assertEquals(List.of(1, 2, 3), client.listArticleNumbers("local.test"));
    // An empty group and a group the server does not have both give an empty list rather than an
    // exception.
    assertEquals(List.of(), client.listArticleNumbers("local.empty"));
    assertEquals(List.of(), client.listArticleNumbers("local.missing"));

    // Wraps the commons-net NewsgroupInfo for local.misc in the other package's NNTPGroup,
    // checking that the conversion keeps the article range, count and posting permission.
    NNTPGroup misc = new NNTPGroup(client.listNewsgroups("local.misc")[0]);
    assertEquals(List.of(1L, 2L, 2L), List.of(misc.getFirstArticleNumber(),
        misc.getLastArticleNumber(), misc.getArticleCount()));
    assertEquals(com.sybetia.net.nntp.PostingPermission.PERMITTED, misc.getPostingPermission());
    client.disconnect();
  }

  /** A NEWGROUPS refusal that carries no list (401 from a feed port) is not read as one. */
  @Test
  void loginProbeReadsNoListAfterARefusal() throws Exception {
    // Port 0 takes any free port, a backlog of 1 is enough for one client, and the loopback
    // address keeps it local.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Thread fake = new Thread(() -> {
        try (Socket s = server.accept()) {
          BufferedReader in = new BufferedReader(
              new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
          OutputStream out = s.getOutputStream();
          // The fake greets with 200, reads the client's first command, answers it with 401, then
          // reads one more line and ends.
          out.write("200 fake\r\n".getBytes(StandardCharsets.US_ASCII));
          in.readLine();
          out.write("401 MODE-READER\r\n".getBytes(StandardCharsets.US_ASCII));
          in.readLine();
        } catch (Exception e) {
          // the client went away
        }
      });
      // Daemon, so the thread cannot keep the JVM running if the client never connects.
      fake.setDaemon(true);
      fake.start();
      NntpClient client = new NntpClient("127.0.0.1", server.getLocalPort());
      client.setDefaultTimeout(3000);
      client.connectAndLogin();
      // connectAndLogin returns normally, and the 401 remains as the last reply code.
      assertEquals(401, client.getReplyCode());
      client.disconnect();
    }
  }
}
