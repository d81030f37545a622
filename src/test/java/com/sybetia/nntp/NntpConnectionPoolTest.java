/*
 * Exercises NntpConnectionPool against the test news server. One test borrows up to the pool size,
 * times out when nothing is free, releases and reborrows the same client, hands a fresh client to
 * a thread blocked in getConnection after a recycle, and checks that close empties the pool.
 * Others check that a client whose reopening fails stays pooled for a later borrow, and that the
 * pool's own threads have ended after close.
 */
package com.sybetia.nntp;

import static com.sybetia.nntp.NntpTestServer.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NntpConnectionPoolTest {

  /** Borrow all, time out, release, recycle to a waiter, close. */
  @Test
  void borrowsReleasesRecyclesAndCloses() throws Exception {
    // A pool of size 2, so a third borrow must time out.
    NntpConnectionPool pool = new NntpConnectionPool(HOST, AUTH_PORT, USER, PASS, 2, 5000, 5000);
    NntpClient a = pool.getConnection();
    NntpClient b = pool.borrowConnection(5000);
    assertNotNull(b);
    assertNotSame(a, b);
    assertTrue(a.isAuthenticated() && b.isAuthenticated());
    // Both clients are out, so a 200 ms borrow returns null instead of throwing.
    assertNull(pool.borrowConnection(200));
    assertEquals(2, pool.getConnectionCount());

    pool.releaseConnection(b);
    // A released client is handed back as the same object.
    assertSame(b, pool.borrowConnection(1000));

    CompletableFuture<NntpClient> got = new CompletableFuture<>();
    Thread waiter = new Thread(() -> {
      try {
        got.complete(pool.getConnection());
      } catch (PoolException e) {
        got.completeExceptionally(e);
      }
    });
    waiter.setDaemon(true);
    waiter.start();
    // Polls until the waiter is parked, so the recycle below happens while a borrower is blocked.
    while (waiter.getState() != Thread.State.WAITING) {
      Thread.sleep(10);
    }
    a.disconnect();
    // a was disconnected first. The waiter then gets a different, authenticated client and the
    // count stays 2, so recycling replaces a rather than reopening it.
    pool.recycleConnection(a);
    NntpClient c = got.get(5, TimeUnit.SECONDS);
    assertNotSame(a, c);
    assertTrue(c.isAuthenticated());
    assertEquals(2, pool.getConnectionCount());

    pool.close();
    assertEquals(0, pool.getConnectionCount());
    assertEquals(0, pool.getAvailableCount());
  }

  /** A dropped client whose reopening fails stays pooled, and a later borrow reopens it. */
  @Test
  void clientWhoseReopeningFailsStaysPooled() throws Exception {
    NntpConnectionPool pool = new NntpConnectionPool(HOST, OPEN_PORT, 1, 5000, 5000);
    NntpClient c = pool.getConnection();
    c.disconnect();
    try (ServerSocket closed = new ServerSocket(0)) {
      // The socket is closed when the try ends, so the port has no listener and the reopen on the
      // next borrow fails.
      c.setPort(closed.getLocalPort());
    }
    pool.releaseConnection(c);
    assertThrows(PoolException.class, () -> pool.borrowConnection(1000));
    // With the working port restored, the next borrow reopens and returns the very same client,
    // showing the failed one was kept.
    c.setPort(OPEN_PORT);
    assertSame(c, pool.borrowConnection(1000));
    pool.close();
  }

  /** The thread that fills the pool ends, so it cannot keep the JVM alive. */
  @Test
  void fillerThreadEnds() throws Exception {
    // Snapshot of live threads, so only threads started afterwards are counted.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    NntpConnectionPool pool = new NntpConnectionPool(HOST, OPEN_PORT, 2, 5000, 5000);
    pool.getConnection();
    assertNotNull(pool.borrowConnection(5000));
    pool.close();
    // Polls up to 100 times at 50 ms, about 5 seconds, for those threads to finish before
    // asserting.
    for (int i = 0; i < 100 && !poolThreadsSince(before).isEmpty(); i++) {
      Thread.sleep(50);
    }
    assertEquals(Set.of(), poolThreadsSince(before));
  }

  private static Set<Thread> poolThreadsSince(Set<Thread> before) {
    Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
    threads.removeAll(before);
    // Only new threads whose names start with "pool-" count as the pool's.
    threads.removeIf(t -> !t.getName().startsWith("pool-"));
    return threads;
  }
}
