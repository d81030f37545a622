/*
 * Checks the date arithmetic, formatting and duration-text helpers of DateUtils on one fixed
 * calendar time in the default time zone.
 */
package com.sybetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

  @Test
  void dateHelpers() throws Exception {
    Date jan31 = new GregorianCalendar(2024, Calendar.JANUARY, 31, 10, 0).getTime();
    // Adding one month to the 31st clamps to the last day of the next month, the 29th in a leap
    // year.
    assertEquals("2024-02-29", DateUtils.formatDate(DateUtils.addMonths(jan31, 1), "yyyy-MM-dd"));
    // getMonth is one-based here: the day after the 31st falls in February, which yields 2.
    assertEquals(2, DateUtils.getMonth(DateUtils.addDays(jan31, 1)));
    assertEquals(10, DateUtils.daysBetween(jan31, DateUtils.addDays(jan31, 10)));
    // 90 minutes give 2, not 1, so the part hour is not dropped.
    assertEquals(2, DateUtils.hoursBetween(jan31, DateUtils.addMinutes(jan31, 90)));
    assertFalse(DateUtils.isSameMonth(jan31, DateUtils.addYears(jan31, 1)));
    // Hour 25 rolls over into 01:00 of the next day.
    assertEquals("2024-02-01 01:00:00.000",
        DateUtils.formatDate(DateUtils.setTimeOfDay(jan31, 25, 0, 0, 0), "yyyy-MM-dd HH:mm:ss.SSS"));
    assertEquals("05/03/2024", DateUtils.convertFormat("2024-03-05", "yyyy-MM-dd", "dd/MM/yyyy"));
    // 3725000 ms is 3600 s plus 120 s plus 5 s, giving 1 hour 2 minutes 5 seconds.
    assertEquals("1 hour 2 minutes 5 seconds", DateUtils.formatDuration(3725000));
    assertEquals("450 ms", DateUtils.formatDuration(450));
    // 90000000 ms is 25 hours; formatElapsed reports only the whole day.
    assertEquals("1 day", DateUtils.formatElapsed(90000000));
  }
}
