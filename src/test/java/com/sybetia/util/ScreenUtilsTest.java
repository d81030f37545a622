/*
 * Checks that ScreenUtils reports a screen size within the toolkit's full screen size.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.junit.jupiter.api.Test;

/** Needs a display: the build runs under xvfb-run. */
class ScreenUtilsTest {

  @Test
  void screenSize() {
    Dimension d = ScreenUtils.getScreenSize2();
    Dimension all = Toolkit.getDefaultToolkit().getScreenSize();
    // The width may be smaller than the toolkit width, but the height must match it exactly.
    assertTrue(d.width > 0 && d.width <= all.width);
    assertEquals(all.height, d.height);
  }
}
