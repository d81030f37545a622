/*
 * Static helpers for java.util.Date that keep no state between calls. The calendar methods copy
 * the date into a new GregorianCalendar using the default time zone and locale. Each then reads,
 * adds to or sets one field and returns a new Date built from that calendar. The between methods
 * skip the calendar and divide the raw millisecond difference, then round. The remaining methods
 * parse and format with SimpleDateFormat patterns, or spell out a millisecond count as English
 * words.
 */
package com.sybetia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    
    // ---------------------------------
    // Getters and Accessors
    // ---------------------------------
   
    static public int getMonth(Date date) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // Calendar.MONTH counts from zero, so the +1 gives 1 for January through 12 for December.
       return cal.get(Calendar.MONTH) + 1;       
    }
    
    static public int getYear(Date date) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       return cal.get(Calendar.YEAR);       
    }

    // ---------------------------------
    // Utility Methods
    // ---------------------------------

    static public int daysBetween(Date d1, Date d2){ return (int)Math.round((d2.getTime()-d1.getTime())/(1000f * 60 * 60 * 24));}
    /**
     * Like daysBetween, these take d2 minus d1 in float and round to the nearest unit, so a d1
     * later than d2 gives a negative count. For example, 90 minutes apart gives round(1.5) = 2
     * hours.
     */
    static public int hoursBetween(Date d1, Date d2){ return (int)Math.round((d2.getTime() - d1.getTime()) / (1000f * 60 * 60));}
    static public int minutesBetween(Date d1, Date d2){ return (int)Math.round((d2.getTime() - d1.getTime()) / (1000f * 60));}

    static public Date addYears(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.add(Calendar.YEAR,count);
       return cal.getTime();      
    }

    static public Date addWeeks(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // Each week added moves the date by seven days, carrying into the month and year as needed.
       cal.add(Calendar.WEEK_OF_YEAR,count);
       return cal.getTime();      
    }

    static public Date addMonths(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // Calendar.add keeps the day of month when the target month has it and otherwise clamps it,
       // so one month after January 31 is the last day of February.
       cal.add(Calendar.MONTH,count);
       return cal.getTime();      
    }

    static public Date addDays(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // Adding to DAY_OF_YEAR carries into the year, so one day after December 31 is January 1 of
       // the next year.
       cal.add(Calendar.DAY_OF_YEAR,count);
       return cal.getTime();      
    }

    static public Date addHours(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.add(Calendar.HOUR_OF_DAY,count);
       return cal.getTime();      
    }

    static public Date addMinutes(Date date, int count) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.add(Calendar.MINUTE,count);
       return cal.getTime();      
    }
    
    static public Date setMinutes(Date date, int minutes) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // The calendar is lenient by default, so an out-of-range value such as 75 minutes carries
       // into the hour when getTime recomputes the instant.
       cal.set(Calendar.MINUTE,minutes);
       return cal.getTime();      
    }

    static public Date setHours(Date date, int hours) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.set(Calendar.HOUR_OF_DAY,hours);
       return cal.getTime();      
    }

    static public Date setSeconds(Date date, int seconds) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.set(Calendar.SECOND,seconds);
       return cal.getTime();      
    }

    static public Date setMilliseconds(Date date, int ms) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       cal.set(Calendar.MILLISECOND,ms);
       return cal.getTime();      
    }

    static public Date setTimeOfDay(Date date, int h, int m, int s, int ms) {
       // Each setter returns a fresh Date from its own calendar, so the four fields are applied
       // one after another. For example, (d, 0, 0, 0, 0) gives midnight at the start of d's day in
       // the default time zone.
       date = setHours(date,h);
       date = setMinutes(date,m);
       date = setSeconds(date,s);
       date = setMilliseconds(date,ms);
       return date;
    }

    static public Date setDayOfMonth(Date date, int dayOfMonth) {
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(date);
       // Leniency applies here too: day 0 becomes the last day of the previous month.
       cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
       return cal.getTime();      
    }
   
    static public boolean isSameMonth(Date dateA, Date dateB) {
       // One calendar is reused for both dates, and both year and month must match, so March of
       // two different years is not the same month.
       Calendar cal = Calendar.getInstance();
       cal.setTime(dateA);
       int yearA = cal.get(Calendar.YEAR);
       int monthA = cal.get(Calendar.MONTH);
       cal.setTime(dateB);
       int yearB = cal.get(Calendar.YEAR);
       int monthB = cal.get(Calendar.MONTH);
       return ((yearA == yearB) && (monthA == monthB));
    }
    
    static public String convertFormat(String value,String fromFormat,String toFormat) throws ParseException {
       // A value that does not match fromFormat makes parse throw ParseException; otherwise the
       // parsed instant is written back out in toFormat.
       SimpleDateFormat parser = new SimpleDateFormat(fromFormat);
       Date date = parser.parse(value);
       SimpleDateFormat formatter = new SimpleDateFormat(toFormat);
       return formatter.format(date);
    }

    static public String formatDate(Date theDate,String toFormat) throws ParseException {
       SimpleDateFormat formatter = new SimpleDateFormat(toFormat);
       return formatter.format(theDate);
    }

	static public String formatDuration(long delta) {       
      long seconds = delta / 1000;
      // Below one second, and for any negative delta, the raw millisecond count is returned; for
      // example, 750 gives "750 ms".
      if (seconds <= 0) return String.valueOf(delta) + " ms";
        
      // Hours are not wrapped at 24. For example, 90061000 ms is 90061 seconds, giving 25 hours,
      // (1501 % 60) = 1 minute and 1 second.
      long minutes = (seconds / 60) % 60;
      long hours = seconds / 3600;
      seconds = seconds % 60;       
      StringBuffer buf = new StringBuffer();
      if (hours > 0) {
         buf.append(hours);
         if (hours > 1) {
           buf.append(" hours ");
         } else {
           buf.append(" hour ");
         }
      }
     
      if (minutes > 0) {
         buf.append(minutes);
         if (minutes > 1) {
            buf.append(" minutes ");
         } else {
            buf.append(" minute ");
         }
      }
      if (seconds > 0) {
         buf.append(seconds);
         if (seconds > 1) {
           buf.append(" seconds");
         } else {
           buf.append(" second");
         }
      }
      // trim drops the trailing space left when the last part printed is hours or minutes; for
      // example, 3600000 gives "1 hour".
      return buf.toString().trim();
   }

	static public String formatElapsed(long delta) {
		   long seconds = delta / 1000;
		      // Only the largest nonzero unit is reported, with each branch below returning at
		      // once.
		      if (seconds <= 0) return String.valueOf(delta) + " ms";		        
		      long minutes = (seconds / 60) % 60;
		      long hours = seconds / 3600;
		      seconds = seconds % 60;
		      // Days are whole hours divided by 24, so 90061000 ms (25 hours) gives "1 day".
		      long days = hours / 24;
		      
		      
		      StringBuffer buf = new StringBuffer();
		      
		      if (days > 0)
		      {
		    	  buf.append(days);
		          if (days > 1) {
		            buf.append(" days");
		          } else {
		            buf.append(" day");
		          }
		          return buf.toString();
		      }
		      if (hours > 0) {
		         buf.append(hours);
		         if (hours > 1) {
		           buf.append(" hours");
		         } else {
		           buf.append(" hour");
		         }
		         return buf.toString();
		      }

		      
		      if (minutes > 0) {
		          buf.append(minutes);
		          if (minutes > 1) {
		              buf.append(" minutes");
		          } else {
		              buf.append(" minute");
		          }
		          return buf.toString().trim();
		      }		     
		      if (seconds > 0) {
		          buf.append(seconds);
		          if (seconds > 1) {
		            buf.append(" seconds");
		          } else {
		            buf.append(" second");
		          }
		      }
		      return buf.toString();
	}
    
}
