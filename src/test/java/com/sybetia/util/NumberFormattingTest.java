/*
 * Checks NumberFormatting's padding, two-place formatting, rounding, locale currency, parsing and
 * range checks.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumberFormattingTest {

  @Test
  void formatAndRound() {
    assertEquals("007", NumberFormatting.padWithZeros(7, 3));
    assertEquals("2.50", NumberFormatting.formatDecimal(2.5));
    assertEquals("3.10", NumberFormatting.formatDecimalFloat(3.1f));
    assertEquals(3.14, NumberFormatting.roundTo(3.14159, 2));
    // -2.5 becomes -3.0, so halves round away from zero.
    assertEquals(-3.0, NumberFormatting.roundHalfUp(-2.5));
    // 1 / 3 is rounded to two places, giving 0.33.
    assertEquals(0.33, NumberFormatting.divideRoundedInts(1, 3));
    assertEquals("$1,234.50", NumberFormatting.formatCurrencyDoubleLocale(1234.5, Locale.US));
    assertArrayEquals(new int[] {1, 2}, NumberFormatting.parseIntArray(new String[] {"1", "2"}));
    // The upper bound is inclusive.
    assertTrue(NumberFormatting.isInRange(5, 1, 5));
  }

  @Test
  void floatAmountsPastIntRange() {
    // 3.0E7 × 100 is 3.0E9, above Integer.MAX_VALUE (2147483647), so rounding must not pass
    // through an int.
    assertEquals(3.0E7f, NumberFormatting.roundFloatToCents(3.0E7f));
    assertEquals(3.0E7f, NumberFormatting.roundFloatTo(3.0E7f, 2));
    assertEquals("30000000.00", NumberFormatting.formatDecimalFloat(3.0E7f));
  }
}
