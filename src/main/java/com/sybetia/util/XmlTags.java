package com.sybetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some static utility methods to write XML tags and elements
 * 
 * 
 */
public class XmlTags {

    /**
     * Writes a double element out as string
     * 
     * @param name
     *            The name
     * @param value
     *            The double value to write
     * @return The XML as a String
     */
    public static String toDoubleElement(String name, double value) {
        return toElement(name, String.valueOf(value));

    }

    /**
     * Writes a float element out as string
     * 
     * @param name
     *            The name
     * @param value
     *            The float value to write
     * @return The XML as a String
     */
    public static String toFloatElement(String name, float value) {
        return toElement(name, String.valueOf(value));
    }

    /**
     * Writes an integer element out as string
     * 
     * @param name
     *            The name
     * @param value
     *            The integer value to write
     * @return The XML as a String
     */
    public static String toIntElement(String name, int value) {
        return toElement(name, String.valueOf(value));
    }

    /**
     * Writes an element out as string
     * 
     * @param name
     *            The name
     * @param text
     *            The text of the element
     * @return The XML as a String (just a wrapper if text is {@code null})
     */
    public static String toElement(String name, String text) {
        // A null text yields a self-closing tag, "<a/>", while an empty string yields "<a></a>".
        // Only the text is escaped; the name is written as given.
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(name);
        if (text == null) {
            buf.append("/");
        }
        buf.append(">");
        if (text != null) {
            buf.append(escapeXml(text));
            buf.append("</");
            buf.append(name);
            buf.append(">");
        }
        return buf.toString();
    }

    public static String toTag(String name, boolean end) {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        if (end) {
            buf.append("/");
        }
        buf.append(name);
        buf.append(">");
        return buf.toString();
    }

    public static String escapeXml(String in) {
        // "&" must be replaced first. Otherwise the "&" inside entities added later would be
        // escaped again, and "<" would become "&amp;lt;" instead of "&lt;".
        return in.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
    }

    /**
     * Removes anything weird in a NAMECHAR name. For example,
     * "jar:file:/tmp/ &amp; £won-kind/"
     * 
     * @param in
     *            The name to clean up
     * @return The string with the bad characters removed
     */
    public static String sanitizeName(String in) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            // Character.isLetterOrDigit accepts any Unicode letter or digit, not just ASCII.
            // Characters not listed below, such as quotes, '*' and '£', are dropped, so the result
            // may be empty.
            if (Character.isLetterOrDigit(c)) {
                result.append(c);
            } else {
                switch (c) {
                case '.':
                case '-':
                case '_':
                case ':': {
                    result.append(c);
                    break;
                }
                // Also allow these
                case ' ':
                case '!':
                case '#':
                case '$':
                case '%':
                case '&':
                case '(':
                case ')':
                case '+':
                case ',':
                case '/':
                case ';':
                case '<':
                case '=':
                case '>':
                case '?':
                case '@':
                case '[':
                case '\\':
                case ']':
                case '^':
                case '{':
                case '}':
                    result.append(c);
                    break;
                }
            }
        }
        return result.toString();
    }

    public static String findElement(String text, String elementName) {
        int start = text.indexOf("<" + elementName + ">");
        if (start == -1) {
            return null;
        }
        int end = text.indexOf("</" + elementName + ">", start);
        if (end == -1) {
            return null;
        }
        // The +3 covers "</" and ">", so the closing tag is included. For "<r><a>1</a></r>" and
        // "a": start 3, end 7, substring(3, 11) is "<a>1</a>". The start tag must have no
        // attributes.
        return text.substring(start, end + elementName.length() + 3);
    }

    public static List<String> findAllElements(String text, String elementName) {
        List<String> result = new ArrayList<String>();
        // e is where the next search starts; indexOf treats -1 as 0.
        int e = -1;
        while (true) {
            int start = text.indexOf("<" + elementName + ">", e);
            int attrStart = text.indexOf("<" + elementName + " ", e);
            if (start == -1 || (attrStart != -1 && attrStart < start)) {
                start = attrStart;
            }
            if (start == -1) {
                return result;
            }
            int end = text.indexOf("</" + elementName + ">", start);
            if (end != -1) {
                e = end + (elementName.length() + 3);
            } else {
                // Without a closing tag, the element is taken to end at the next "/>". With
                // neither, the scan stops and the earlier matches are returned.
                e = text.indexOf("/>", start);
                if (e != -1) {
                    e += 2;
                }
            }
            if (e == -1) {
                return result;
            }

            result.add(text.substring(start, e));
        }
    }

    public static String getElementText(String text, String elementName) {
        int start = text.indexOf("<" + elementName + ">");
        if (start == -1) {
            return null;
        }
        int end = text.indexOf("</" + elementName + ">", start);
        if (end == -1) {
            return null;
        }
        // Skips "<" + name + ">", so "<a>1</a>" gives "1".
        return text.substring(start + elementName.length() + 2, end);
    }

    public static String getChildText(String text, String parentName, String childName) {
        String parent = findElement(text, parentName);
        if (parent == null) {
            return null;
        }
        // The child is searched only inside the first parent element found.
        return getElementText(parent, childName);
    }

    public static boolean containsElement(String text, String elementName) {
        // Only a bare start tag counts; "<a x='1'>" does not.
        int e = text.indexOf("<" + elementName + ">");
        if (e == -1) {
            return false;
        } else {
            return true;
        }
    }

    public static String getAttributeValue(String elt, String attrName) {
        // Names are compared case-sensitively; the result is null when the attribute is absent.
        return parseAttributes(elt, false).get(attrName);
    }

    public static Map<String, String> parseAttributes(String eltText, boolean lowerCase) {
        Map<String, String> attrs = new HashMap<String, String>();
        StringBuffer name = new StringBuffer();
        StringBuffer value = new StringBuffer();
        // 1 = unquoted
        // 2 = single-quoted
        // 3 = double-quoted
        // 4 = escaped
        int quoteType = -1;
        eltText = eltText.trim();
        int len = eltText.length();
        // Everything up to the first space is the tag name and is skipped; text with no space has
        // no attributes.
        int s = eltText.indexOf(' ');
        if (s == -1) {
            return attrs;
        }
        for (int j = s + 1; j < len; j++) {
            char c = eltText.charAt(j);
            if (c == '=' && quoteType == -1) {
                char next = eltText.charAt(j + 1);
                if (next == ' ') {
                    j++;
                    while (j < len) {
                        char w = eltText.charAt(j++);
                        if (w != ' ') {
                            next = w;
                            break;
                        }
                    }
                    // Only step back when a non-blank character was found
                    if (next != ' ') {
                        // This leaves j one before the first non-blank, the same place it holds
                        // when no blank follows '='. The quote handling below and the loop
                        // increment then land on the first value character.
                        j -= 2;
                    }
                }
                if (next == '\'') {
                    quoteType = 2;
                    j++;
                } else if (next == '"') {
                    quoteType = 3;
                    j++;
                } else if (next == '\\') {
                    // Handles a quote written as \' or \"; j is moved onto that quote so the value
                    // starts after it.
                    next = eltText.charAt(j + 2);
                    if (next == '\'') {
                        quoteType = 4;
                        j += 2;
                    } else if (next == '"') {
                        quoteType = 4;
                        j += 2;
                    }
                } else {
                    quoteType = 1;
                }
            } else if ((c == ' ' && quoteType == 1) || (c == '\'' && quoteType == 2)
                    || (c == '"' && quoteType == 3) || (c == '>' && quoteType == 1)) {
                String nm = name.toString();
                if (lowerCase) {
                    // lowerCase affects names only; values keep their case.
                    nm = nm.toLowerCase();
                }
                attrs.put(nm.trim(), value.toString().trim());
                quoteType = -1;
                name = new StringBuffer();
                value = new StringBuffer();
            } else if ((c == '\\') && quoteType == 4) {
                // Inside such a value, a backslash before a quote switches to plain quoting, so
                // that quote closes the value and the backslash is not kept. For a=\"v\" the value
                // is "v".
                char next = eltText.charAt(j + 1);
                if (next == '\'') {
                    quoteType = 2;
                } else if (next == '"') {
                    quoteType = 3;
                }
            } else if (c == ' ' && quoteType == -1) {
                // A name followed by a space before any '=' is stored with an empty value.
                if (name.length() != 0) {
                    String nm = name.toString();
                    if (lowerCase) {
                        nm = nm.toLowerCase();
                    }
                    attrs.put(nm.trim(), "");
                    name = new StringBuffer();
                }
            } else if (quoteType == -1) {
                name.append(c);
            } else {
                value.append(c);
            }
        }
        return attrs;
    }

}
