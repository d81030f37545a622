/*
 * Static string helpers with no shared state, so each method stands alone and can be called in any
 * order. Most walk the input one char at a time into a StringBuffer, covering truncation, case
 * conversion, quote and unicode escaping, line breaks and character filtering. A group of
 * predicates (isNumeric, isTrue, isFalse and others) classifies strings, and the parse methods use
 * them as guards before handing off to the standard wrapper classes. splitCamelCase falls back to
 * titleCase, which uses capitalize, and removeQuotes uses removeChar. Apart from nullToEmpty,
 * emptyToNull, isEmpty and isNotEmpty, methods dereference their arguments without a null check.
 */
package com.sybetia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.server.UID;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils { 
    
    public static String left(String str, int len) {
        // The original instance is returned when it already fits; a negative len reaches substring
        // and throws StringIndexOutOfBoundsException.
        if (str.length() <= len)
            return str;
        return str.substring(0, len);
    }

    public static String right(String str, int len) {
        if (str.length() <= len)
            return str;
        // Keeps the last len chars, e.g. right("abcdef", 2) gives "ef".
        return str.substring(str.length() - len);
    }

    public static String leftAtWord(String str, int len) {
        if (str.length() <= len)
            return str;
        String subStr = str.substring(0, len);
        // Backs off to the last space inside the cut, e.g. "hello big world" with len 10 cuts to
        // "hello big " and returns "hello big"; with no space the hard cut is kept.
        int pos = subStr.lastIndexOf(" ");
        if (pos != -1)
            subStr = subStr.substring(0, pos);
        return subStr;
    }

    public static String titleCase(String s) {
        StringBuffer buffer = new StringBuffer();
        // Splitting on a single space means two spaces in a row, or an empty input, yield an empty
        // word, and capitalize then throws on it.
        String[] words = s.split(" ");
        for (int i=0; i<words.length; ++i) {
            if (i > 0) buffer.append(" ");
            String word = words[i].toLowerCase();
            String cap = capitalize(word);
            buffer.append(cap);
        }
        return buffer.toString();
    }

    /**
    * splits a camel case string like "countryCode" into multiple words like "Country code";
    * the first char is always upper case; a string without any upper case char
    * is returned in title case
    */
    public static String splitCamelCase(String camel) {
        // Starts at 1 so that the value 1 means no uppercase char was found and titleCase handles
        // the string instead.
        int camelCount = 1;
        for (int i=0; i<camel.length(); ++i) {
            if (Character.isUpperCase(camel.charAt(i))) camelCount += 1;
        }
        if (camelCount == 1) {
            return titleCase(camel);
        }
        else {
            StringBuffer buffer = new StringBuffer();
            for (int i=0; i<camel.length(); ++i) {
                if (Character.isUpperCase(camel.charAt(i))) {
                    if (i == 0)
                        buffer.append(camel.charAt(i));
                    else {
                        buffer.append(" ");
                        // Each uppercase char after the first position starts a new lowercase
                        // word, so "countryCode" becomes "Country code" and "ABC" becomes "A b c".
                        buffer.append(Character.toLowerCase(camel.charAt(i)));
                    }
                }
                else {
                    if (i == 0)
                        buffer.append(Character.toUpperCase(camel.charAt(i)));
                    else
                        buffer.append(camel.charAt(i));
                }
            }
            return buffer.toString();
        }
    }

    public static String toCamelCase(String s) {
        // Any non-space start value works here; it only has to differ from ' ' so the second char
        // is not uppercased by mistake.
        char lastChar = '0';
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<s.length(); ++i) {
            if (i == 0) {
                // The first char is lowercased whatever it is, even a space, and is never treated
                // as a word boundary.
                buffer.append(Character.toLowerCase(s.charAt(i)));
            }
            else if (s.charAt(i) == ' ') {
                // Spaces are dropped; a run of spaces just keeps lastChar at ' ', so "Country
                // code" still gives "countryCode".
                lastChar = ' ';
            }
            else if (lastChar == ' ') {
                buffer.append(Character.toUpperCase(s.charAt(i)));
                lastChar = s.charAt(i);
            }
            else {
                buffer.append(s.charAt(i));
                lastChar = s.charAt(i);
            }
        }
        return buffer.toString();
    }

    public static String describeException(Exception e) {
        StringBuffer buffer = new StringBuffer();
        // A null message is appended as the text "null"; printStackTrace then adds the exception
        // line and frames after it.
        buffer.append(e.getMessage());
        buffer.append(" ");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        buffer.append(sw.toString());
        return buffer.toString();
    }

    public static String describeExceptionWithPrefix(String prefix, Exception e) {
        StringBuffer buffer = new StringBuffer(prefix);
        // An empty prefix gets no separator, so the output then matches describeException exactly.
        if (prefix.length() > 0) buffer.append(" ");
        buffer.append(e.getMessage());
        buffer.append(" ");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        buffer.append(sw.toString());
        return buffer.toString();
    }

    public static String capitalize(String s) {
        StringBuffer buffer = new StringBuffer();
        // Uses the default locale for the uppercase step; an empty string makes substring(0, 1)
        // throw.
        buffer.append(s.substring(0, 1).toUpperCase());
        buffer.append(s.substring(1));
        return buffer.toString();
    }

    public static String joinInts(int[] array) {
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<array.length; ++i) {
            // Comma with no space and no trailing comma; an empty array yields "".
            if (i > 0) buffer.append(",");
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    public static String joinStrings(String[] array) {
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<array.length; ++i) {
            // A null element is appended as the text "null".
            if (i > 0) buffer.append(",");
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    public static String unescapeUnicode(String str) {
        int i = 0, len = str.length();
        char c;
        StringBuffer st = new StringBuffer(len);

        while (i < len) {
            c = str.charAt(i++);

            // Same test as i != len: a backslash as the last char falls through to the else branch
            // and is copied as is.
            if (c == '\\' && i + 1 != len + 1) {
                c = str.charAt(i++);
                if (c == 'u') {
                    // exactly four hex digits must follow
                    int value = 0;
                    for (int j = 0; j < 4; j++) {
                        char hex = str.charAt(i++);
                        switch (hex) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            // Each digit shifts the sum one hex place, e.g. "00e9" builds 0, 0,
                            // 14, then 14*16+9 = 233, the char é.
                            value = (value << 4) + hex - '0';
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + hex - 'A';
                            break;
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + hex - 'a';
                            break;
                        default:
                            throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                        }
                    }
                    st.append((char) value);
                }
                else {
                    // Any other escape such as "\n" is kept as both chars, so only unicode escapes
                    // are decoded.
                    st.append('\\');
                    st.append(c);
                }
            }
            else {
                st.append(c);
            }
        }
        return st.toString();
    }

    public static String escapeUnicode(String str) {
        int i;
        char c;

        StringBuffer buffer = new StringBuffer();
        for (i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            // Char 0 and everything from 128 up are escaped, including each half of a surrogate
            // pair separately.
            if (c < 128 && c > 0) // limit to ASCII chars
            {
                buffer.append(c);
                continue;
            }

            String hex = Integer.toHexString(c);
            buffer.append("\\u");
            int padding = 4 - hex.length();
            for (int j = 0; j < padding; j++)
                buffer.append("0");
            buffer.append(hex);
        }
        return buffer.toString();
    }

    public static int countChar(String s, char c) {
        int count = 0;
        // Each search resumes one past the last hit, so every occurrence is counted once.
        for (int pos = s.indexOf(c); pos != -1; pos = s.indexOf(c, pos + 1)) {
            ++count;
        }
        return count;
    }

    public static String nullToEmpty(String s) {
        if (s == null) return "";
        else return s;
    }

    public static String emptyToNull(String s) {
        if (s == null) return null;
        if (s.length() == 0) return null;
        else return s;
    }

    public static boolean isEmpty(String s) {
        if (s == null) return true;
        if (s.length() == 0) return true;
        else return false;
    }

    public static boolean isNotEmpty(String s) {
        if (s == null) return false;
        if (s.length() == 0) return false;
        else return true;
    }

    public static String escapeQuotes(String s) {
        StringBuffer buffer = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            if (c == '\'') {
                // A pair of quotes is copied as is and both are consumed, while a lone quote is
                // doubled, e.g. "it's" becomes "it''s" and "a''b" stays "a''b".
                if ((i + 1) < len && s.charAt(i + 1) == '\'') {
                    // already quoted
                    buffer.append("''");
                    ++i;
                }
                else {
                    buffer.append("'");
                    buffer.append(c);
                }
            }
            else if (c == '"') {
                // Double quotes follow the same rule: a lone " becomes "" and an existing pair is
                // left alone.
                if ((i + 1) < len && s.charAt(i + 1) == '"') {
                    // already quoted
                    buffer.append("\"\"");
                    ++i;
                }
                else {
                    buffer.append("\"");
                    buffer.append(c);
                }
            }
            else {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    public static String unescapeQuotes(String s) {
        // Turns each doubled quote back into one, e.g. "''''" becomes "''"; for input with no
        // doubled quotes this undoes escapeQuotes.
        s = s.replace("''", "'");
        s = s.replace("\"\"", "\"");
        return s;
    }

    public static String removeQuotes(String s) {
        s = removeChar(s, '\'');
        s = removeChar(s, '\"');
        return s;
    }

    public static String toCrlf(String in) {
        StringBuffer out = new StringBuffer();
        int len = in.length();

        char lastchar = ' ';
        for (int i = 0; i < len; ++i) {
            char c = in.charAt(i);
            // lastchar starts as ' ' so a leading \n also gets a \r; "a\nb\r\nc" becomes
            // "a\r\nb\r\nc".
            if (c == '\n' && lastchar != '\r') {
                out.append('\r');
            }
            out.append(in.charAt(i));
            lastchar = c;
        }
        return out.toString();
    }

    public static String generateUid() {
        // A fresh java.rmi.server.UID, unique per host over time, in its standard text form.
        return (new UID()).toString();
    }

    public static String generateSafeId() {
        String str = generateUid();
        // A leading minus is replaced by "0" so the id never starts with a sign.
        if (str.startsWith("-")) {
            str = str.substring(1);
            str = "0" + str;
        }
        // Both patterns are literal in regex terms, so every ':' becomes 'm' and every remaining
        // '-' becomes 'k', leaving no colons or hyphens.
        str = str.replaceAll(":", "m");
        str = str.replaceAll("-", "k");
        return str;
    }

    public static String firstParts(String str, String delim, int maxParts) {
        // delim is used as a regex here but appended as plain text below, so it must be a string
        // that matches only itself, such as ",".
        String[] parts = str.split(delim);
        // split never returns null; it gives an empty array when str holds only delimiters, e.g.
        // ",,", and that input is returned unchanged.
        if (parts == null || parts.length == 0)
            return str;
        // A maxParts of zero or less gives "", and trailing empty parts were already dropped by
        // split.
        int len = Math.min(parts.length, maxParts);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; ++i) {
            if (i > 0)
                buffer.append(delim);
            buffer.append(parts[i]);
        }
        return buffer.toString();
    }

    public static String substringBetweenChars(String s, char start, char end) {
        int startPos = s.indexOf(start);
        if (startPos == -1)
            return null;
        // The search for end begins after start, so the same char can serve as both, e.g. quotes;
        // "a(bc)d" with '(' and ')' gives "bc".
        int endPos = s.indexOf(end, startPos + 1);
        if (endPos == -1)
            return null;
        return s.substring(startPos + 1, endPos);
    }

    public static String substringBetweenStrings(String s, String start, String end) {
        int startPos = s.indexOf(start);
        if (startPos == -1)
            return null;
        // The end marker may not overlap the start marker; null is returned when either is
        // missing.
        int endPos = s.indexOf(end, startPos + start.length());
        if (endPos == -1)
            return null;
        return s.substring(startPos + start.length(), endPos);
    }

    public static boolean hasDigitAndLetter(String s) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            // Character.isDigit and isLetter accept any Unicode digit or letter, not just ASCII.
            if (Character.isDigit(s.charAt(i))) {
                hasDigit = true;
                continue;
            }
            if (Character.isLetter(s.charAt(i))) {
                hasLetter = true;
                continue;
            }
        }
        if (hasDigit && hasLetter)
            return true;
        else
            return false;
    }

    public static boolean hasMixedCharClasses(String s) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        boolean hasOther = false;
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            if (Character.isDigit(s.charAt(i))) {
                hasDigit = true;
                continue;
            }
            if (Character.isLetter(s.charAt(i))) {
                hasLetter = true;
                continue;
            }
            // Anything that is neither digit nor letter, such as space or punctuation, counts as
            // the third class.
            hasOther = true;
        }
        // True when at least two of the three classes occur, e.g. "abc!" or "12 3".
        if (hasDigit && hasLetter)
            return true;
        if (hasDigit && hasOther)
            return true;
        if (hasLetter && hasOther)
            return true;
        return false;
    }

    public static boolean isBoolean(String s) {
        if (StringUtils.isTrue(s)) {
            return true;
        }
        else if (StringUtils.isFalse(s)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isDecimal(String s) {
        if (!isNumeric(s)) {
            return false;
        }

        // A decimal here is any string isNumeric accepts that also holds a '.', e.g. "1.5" or
        // "5.".
        int pos = s.indexOf(".");
        if (pos == -1) {
            return false;
        }

        return true;
    }

    public static boolean isFalse(String s) {
        // "0" must match exactly, while the words are compared ignoring case, so "No" and "false"
        // also count.
        if (s.compareTo("0") == 0) {
            return true;
        }
        else if (s.compareToIgnoreCase("FALSE") == 0) {
            return true;
        }
        else if (s.compareToIgnoreCase("NO") == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean isNumeric(String s) {
        int decimalCount = 0;
        int minusCount = 0;

        int len = s.length();
        if (len == 0) {
            return false;
        }

        for (int i = 0; i < len; ++i) {
            // Only counts are checked, not positions, so "5-", "-" or "." also pass; the parse
            // methods may then still throw NumberFormatException.
            if (s.charAt(i) == '.') {
                ++decimalCount;
            }
            else if (s.charAt(i) == '-') {
                ++minusCount;
            }
            else if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // At most one '.' and one '-', e.g. "1.2.3" and "--1" are rejected.
        if (decimalCount > 1) {
            return false;
        }
        if (minusCount > 1) {
            return false;
        }
        return true;
    }

    public static boolean isDigits(String s) {
        int len = s.length();
        // An empty string is not treated as digits.
        if (len == 0) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTrue(String s) {
        // Mirrors isFalse: "1" exactly, or "true" and "yes" in any case.
        if (s.compareTo("1") == 0) {
            return true;
        }
        else if (s.compareToIgnoreCase("TRUE") == 0) {
            return true;
        }
        else if (s.compareToIgnoreCase("YES") == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean hasMixedCase(String s) {
        boolean hasLower = false;
        boolean hasUpper = false;
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            // Chars without case, such as digits, set neither flag.
            if (Character.isLowerCase(s.charAt(i))) {
                hasLower = true;
                continue;
            }
            if (Character.isUpperCase(s.charAt(i))) {
                hasUpper = true;
                continue;
            }
        }
        if (hasLower && hasUpper)
            return true;
        else
            return false;
    }

    public static boolean isRepeatedChar(String s) {
        char lastChar = ' ';
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            // The first char is the reference every later char must equal; an empty or one-char
            // string returns true.
            if (i == 0) {
                lastChar = s.charAt(i);
            }
            else if (lastChar != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public static String reverse(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = s.length() - 1; i >= 0; --i) {
            buffer.append(s.charAt(i));
        }
        return buffer.toString();
    }

    // encodes the string with the given charset and decodes it again with the same charset
    public static String convertEncoding(String s, String enc) throws UnsupportedEncodingException {
        // An unsupported charset name throws UnsupportedEncodingException.
        byte[] bytes = s.getBytes(enc);
        return new String(bytes, enc);
    }
    
    public static String removeChar(String s, char c) {
        StringBuffer buffer = new StringBuffer();
        int len = s.length(); 
        for (int i=0; i<len; ++i) {
            char x = s.charAt(i);
            // Every occurrence of c is dropped; the rest keep their order.
            if (x == c) continue;
            else buffer.append(x);
        }
        return buffer.toString();
    }

    public static String removeLineBreaks(String s) {
        StringBuffer buffer = new StringBuffer();
        int len = s.length(); 
        for (int i=0; i<len; ++i) {
            // Removes \r and \n without inserting a space, so words on either side of a break are
            // joined.
            if (s.charAt(i) == '\r' || s.charAt(i) == '\n') continue;
            else buffer.append(s.charAt(i));
        }
        return buffer.toString();
    }

    public static String keepAlphanumeric(String s) {
        StringBuffer buffer = new StringBuffer();
        int len = s.length(); 
        for (int i=0; i<len; ++i) {
            char x = s.charAt(i);
            // Keeps Unicode letters and digits and drops everything else, including spaces.
            if (Character.isDigit(x)) buffer.append(x);
            else if (Character.isLetter(x)) buffer.append(x);
        }
        return buffer.toString();
    }
    
    public static boolean parseBoolean(String s) {
        // Anything other than the accepted true or false words throws IllegalArgumentException.
        if (StringUtils.isTrue(s)) return true;
        else if (StringUtils.isFalse(s)) return false;
        else throw new IllegalArgumentException();
    }

    public static double parseDouble(String s) {
        // The isNumeric guard only screens characters; Double.valueOf can still throw
        // NumberFormatException, e.g. for "-" or "5-".
        if (!isNumeric(s)) throw new IllegalArgumentException();
        return Double.valueOf(s).doubleValue();
    }

    public static float parseFloat(String s) {
        if (!isNumeric(s)) throw new IllegalArgumentException();
        return Float.valueOf(s).floatValue();
    }

    public static int parseInt(String s) {
        // Input with a '.' such as "1.5" passes the guard but Integer.valueOf then throws
        // NumberFormatException, and so do values outside the int range.
        if (!isNumeric(s)) throw new IllegalArgumentException();
        return Integer.valueOf(s).intValue();
    }

    public static long parseLong(String s) {
        if (!isNumeric(s)) throw new IllegalArgumentException();
        return Long.valueOf(s).longValue();
    }
    
    public static String keepDigits(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i=0; i<s.length(); ++i) {
            // Unicode digits from any script are kept, not only 0 to 9.
            if (Character.isDigit(s.charAt(i))) buffer.append(s.charAt(i));
        }
        return buffer.toString();
    }
    
    public static short parseShort(String s) {
        if (!isNumeric(s)) throw new IllegalArgumentException();
        // Values outside the short range pass the guard and then throw NumberFormatException.
        return Short.valueOf(s).shortValue();
    }
    
    public static String[] toArray(List<String> list) {
        // The array is sized from size() and filled by iteration, so both must agree for the list.
        String[] array = new String[list.size()];
        int i = 0;
        for (String value : list) {
            array[i++] = value; 
        }
        return array;
    }
    
    public static boolean matchesRegex(String s, String regex, boolean isCaseSensitive) {
        Matcher m = null;
        if (!isCaseSensitive) {
            Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            m = p.matcher(s);
        }
        else {
            Pattern p = Pattern.compile(regex);
            m = p.matcher(s);
        }
        // find() succeeds on any substring match, e.g. regex "b" matches "abc"; an invalid regex
        // throws PatternSyntaxException.
        return m.find();
    }

    /**
     * keeps only chars from 0x20 to 0xFC plus tab, newline, and carriage return
     */
    public static String stripControlChars(String input) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < input.length(); ++i) {
            char in = input.charAt(i);
            // Chars from 253 up are dropped too, including every letter beyond that range.
            if ((in < 253 && in > 31) || in == '\t' || in == '\n' || in == '\r') {
                buffer.append(in);
            }
        }
        return buffer.toString();
    }

}
