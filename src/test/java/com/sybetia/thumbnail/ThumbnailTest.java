package com.sybetia.thumbnail;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThumbnailTest {

  @TempDir File dir;

  /** A 200x100 source image written by ImageIO. */
  private String source(String name, String format) throws Exception {
    BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    img.setRGB(20, 20, 0xFF8800);
    File f = new File(dir, name);
    assertTrue(ImageIO.write(img, format, f));
    return f.getPath();
  }

  private String thumb(String name) {
    return new File(dir, "thumbs/" + name).getPath();
  }

  private static int[] size(String path) throws Exception {
    BufferedImage img = ImageIO.read(new File(path));
    return new int[] {img.getWidth(), img.getHeight()};
  }

  /** Executor listener that counts down when the executor has terminated. */
  static class Watch implements ThumbnailExecutorListener {
    final CountDownLatch terminated = new CountDownLatch(1);
    public void beforeTask(ThumbnailExecutor e, ThumbnailJob t) {}
    public void afterTask(ThumbnailExecutor e, ThumbnailJob t) {}
    public void onTerminated(ThumbnailExecutor e) { terminated.countDown(); }
  }

  /** Runs the jobs on a self-terminating executor and returns their events once it has ended by itself. */
  private static List<ThumbnailEvent> runAll(ThumbnailJob... jobs) throws Exception {
    List<ThumbnailEvent> events = new CopyOnWriteArrayList<>();
    ThumbnailExecutor ex = new ThumbnailExecutor(2, 2, true, 200);
    Watch watch = new Watch();
    ex.addListener(watch);
    for (ThumbnailJob job : jobs) {
      job.addListener(events::add);
      ex.execute(job);
    }
    assertTrue(watch.terminated.await(20, SECONDS));
    assertEquals(jobs.length, events.size());
    return events;
  }

  /** Thumbnails of PNG, JPEG, GIF and BMP sources; reused when they fit, rebuilt when not. */
  @Test
  void thumbnailsMadeReusedAndRebuilt() throws Exception {
    String[] formats = {"png", "jpeg", "gif", "bmp"};
    String[] sources = new String[4];
    for (int i = 0; i < 4; i++)
      sources[i] = source("s." + formats[i], formats[i]);
    // size asked for, and the source width the event reports: -1 when the thumbnail was reused
    for (int[] round : new int[][] {{50, 200}, {50, -1}, {80, 200}}) {
      ImageThumbnailJob[] jobs = new ImageThumbnailJob[4];
      for (int i = 0; i < 4; i++)
        jobs[i] = new ImageThumbnailJob(round[0], round[0], sources[i], thumb("s." + formats[i]));
      for (ThumbnailEvent evt : runAll(jobs)) {
        assertEquals(ThumbnailEvent.SUCCESS, evt.getStatus(), () -> String.valueOf(evt.getException()));
        assertEquals(round[1], evt.getImageWidth());
        assertEquals(round[0], evt.getImage().getWidth(null));
        assertArrayEquals(new int[] {round[0], round[0] / 2}, size(evt.getThumbPath()));
      }
    }
  }

  /** The check job builds a missing thumbnail, keeps a current one and rebuilds one of another size. */
  @Test
  void thumbnailsCheckedAndRefreshed() throws Exception {
    String src = source("c.png", "png"), t = thumb("c.png");
    ThumbnailEvent built = runAll(new ThumbnailCheckJob(60, 60, src, t)).get(0);
    assertEquals(ThumbnailEvent.SUCCESS, built.getStatus());
    assertNull(built.getImage());
    assertEquals(200, built.getImageWidth());
    assertArrayEquals(new int[] {60, 30}, size(t));
    assertEquals(-1, runAll(new ThumbnailCheckJob(60, 60, src, t)).get(0).getImageWidth());
    assertEquals(200, runAll(new ThumbnailCheckJob(90, 90, src, t)).get(0).getImageWidth());
    assertArrayEquals(new int[] {90, 45}, size(t));

    ThumbnailEvent failed = runAll(new ThumbnailCheckJob(60, 60, dir + "/missing.png", thumb("m.png"))).get(0);
    assertEquals(ThumbnailEvent.FAILURE, failed.getStatus());
    assertNotNull(failed.getException());
  }

  /**
   * Queued jobs are cancelled by path and by prefix, or resized; listeners see what ran, and
   * the executor ends by itself once the jobs left are done.
   */
  @Test
  void queuedJobsCancelledAndResized() throws Exception {
    CountDownLatch hold = new CountDownLatch(1);
    List<String> ran = new CopyOnWriteArrayList<>();
    List<ThumbnailEvent> events = new CopyOnWriteArrayList<>();
    ThumbnailExecutor ex = new ThumbnailExecutor(1, 1, true, 0);
    Watch watch = new Watch() {
      public void beforeTask(ThumbnailExecutor e, ThumbnailJob t) {
        try {
          hold.await(); // keeps the first job running while the rest wait in the queue
        } catch (InterruptedException x) {
        }
      }
      public void afterTask(ThumbnailExecutor e, ThumbnailJob t) {
        ran.add(new File(t.getSourcePath()).getName() + " " + t.getWidth());
      }
    };
    ex.addListener(watch);
    String a = source("a.png", "png"), c = source("c.png", "png");
    for (String src : new String[] {a, dir + "/b.png", dir + "/skip-1.png", dir + "/skip-2.png", c}) {
      ThumbnailJob job = new ImageThumbnailJob(50, 50, src, thumb(new File(src).getName()));
      job.addListener(events::add);
      ex.execute(job);
    }
    ex.cancelTasksFor(dir + "/b.png");
    ex.cancelTasksWithPrefix(dir + "/skip-");
    ex.setQueuedDimensions(30, 30);
    hold.countDown();
    assertTrue(watch.terminated.await(20, SECONDS));
    assertEquals(List.of("a.png 50", "c.png 30"), ran);
    assertEquals(2, events.size());
    assertArrayEquals(new int[] {30, 15}, size(thumb("c.png")));
  }

  /** An afterTask listener may queue follow-up work on an executor that ends with its last task. */
  @Test
  void afterTaskListenerQueuesFollowUp() throws Exception {
    List<ThumbnailEvent> events = new CopyOnWriteArrayList<>();
    ThumbnailJob follow = new ImageThumbnailJob(40, 40, source("f.png", "png"), thumb("f.png"));
    follow.addListener(events::add);
    ThumbnailExecutor ex = new ThumbnailExecutor(1, 1, true, 0);
    Watch watch = new Watch() {
      public void afterTask(ThumbnailExecutor e, ThumbnailJob t) {
        if (t != follow)
          e.execute(follow);
      }
    };
    ex.addListener(watch);
    ex.execute(new ImageThumbnailJob(40, 40, source("e.png", "png"), thumb("e.png")));
    assertTrue(watch.terminated.await(20, SECONDS));
    assertEquals(1, events.size());
  }
}
