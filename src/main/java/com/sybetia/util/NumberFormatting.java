/*
 * Static helpers that round, pad, format and parse numbers, with no shared state. Rounding scales
 * by a power of ten, rounds to a long and divides back. formatDecimalFloat builds on
 * roundFloatToCents, and the currency methods delegate to a NumberFormat for a locale.
 */
package com.sybetia.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A few utility methods for writing numbers
 * 
 * 
 */
public class NumberFormatting {

    public static String padWithZeros(int i, int totalDigits) {
        String result = String.valueOf(i);
        // A result already totalDigits long or longer is returned unchanged. The minus sign counts
        // toward the length and zeros go before it, so -5 with 3 digits gives "0-5".
        while (result.length() < totalDigits) {
            result = "0" + result;
        }
        return result;
    }

    public static String formatDecimal(double d) {
        String result = String.valueOf(d);
        // A single fraction digit gets a trailing zero, so 2.5 gives "2.50". In "2.25" the dot is
        // three from the end, so it stays as is.
        if (result.indexOf('.') == result.length() - 2) {
            result = result + "0";
        }
        return result;
    }

    /**
     * Round a double to a number of fraction digits
     */
    public static double roundTo(double value, int places) {
        // With places 2 the factor is 100, so 1.234 scales to 123.4, rounds to 123 and returns
        // 1.23.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long rounded = Math.round(value);
        return (double) rounded / factor;
    }

    /**
     * Round a float to a number of fraction digits
     */
    public static float roundFloatTo(float value, int places) {
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long rounded = Math.round((double) value);
        return (float) rounded / factor;
    }

    /**
     * Round half-up
     */
    public static double roundHalfUp(double value) {
        // The int cast truncates toward zero, so adding 0.5 first rounds halves away from zero:
        // 2.5 gives 3 and -2.5 gives -3.
        return (int) (value + (value > 0 ? 0.5 : -0.5));
    }

    /**
     * Round a double to cents with 2 fraction digits
     */
    public static double roundToCents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Round half-up
     */
    public static float  roundHalfUpFloat(float  value) {
        return (int) (value + (value > 0 ? 0.5 : -0.5));
    }

    /**
     * Round a float to cents with 2 fraction digits
     */
    public static float roundFloatToCents(float value) {
        // Rounded as a double, so amounts past the int range are not capped.
        double rounded = Math.round((double) (value * 100)) / 100.0;
        //an overloaded Float.valueof method doesn't exist.
        return new Float(rounded);
    }

    public static String formatDecimalFloat(float d) {
        // Plain digits, so 3.0E7f gives "30000000.00".
        String result = new BigDecimal(String.valueOf(roundFloatToCents(d))).toPlainString();
        // An exponent-form value has no dot after toPlainString and gets ".00".
        int dot = result.indexOf('.');
        if(dot==-1) {
            return result+".00";
        }
        if (result.length()-dot == 2) {
            result = result + "0";
        }
        return result;
    }

    public static String formatCurrencyFloat(float amount) {
        return formatCurrencyFloatLocale(amount, Locale.getDefault());
    }

    public static String formatCurrencyDouble(double amount) {
        return formatCurrencyDoubleLocale(amount, Locale.getDefault());
    }

    public static String formatCurrencyFloatLocale(float amount, Locale locale) {
        NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
        return fmt.format(amount);
    }

    public static String formatCurrencyDoubleLocale(double amount, Locale locale) {
        NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
        return fmt.format(amount);
    }

    public static int[] parseIntArray(String[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // Any entry that is not a valid int makes parseInt throw NumberFormatException.
            result[i] = Integer.parseInt(array[i]);
        }
        return result;
    }

    public static double divideRoundedTo2(double x, double y) {
        // For 7 and 3, the quotient 2.333 scales to 233.3, rounds to 233 and returns 2.33.
        return Math.round(x / y * 100.0) / 100.0;
    }

    public static double divideRoundedInts(int x, int y) {
        // The ints widen to double before dividing, so 7 and 2 give 3.5 rather than 3.
        return divideRoundedTo2(x, y);
    }

    public static boolean isInRange(int value, int min, int max) {
        // Both bounds are inclusive, and when min exceeds max no value is in range.
        if (value <= max && value >= min) {
            return true;
        }
        return false;
    }

}
