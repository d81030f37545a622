/*
 * Reads message header text: parseHeaders turns a block of "Name: value" lines into a map, joining
 * folded continuation lines onto the preceding header, and extractHeaderValue pulls a single
 * quoted or bare value out of raw header text.
 */
package com.sybetia.nntp;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtils {

	/**
	 * CRLF is normalised to LF first. A later header with the same name replaces the earlier
	 * entry. A line with no colon, or one starting with whitespace, is appended as-is, so
	 * "Subject: a" followed by " b" gives "a b". Such lines before the first header are dropped.
	 */
	public static Map<String, String> parseHeaders(String headers) {
		Map<String, String> out = new HashMap<String, String>();
		
		String lastKey = null;
		String lastValue = null;
		headers = headers.replaceAll("\r\n", "\n");
		String[] lines = headers.split("\n");
		for(int i=0; i<lines.length; i++) {
			int colon = lines[i].indexOf(":");
			if(colon == -1 || lines[i].startsWith(" ") || lines[i].startsWith("\t")) {
				// continuation line of the previous header (folded lines start with a space or tab)
				if(lastKey != null && lastValue != null) {
					lastValue += lines[i];
					out.put(lastKey, lastValue);
				}
			} else {
				String key = lines[i].substring(0, colon);
				String value = lines[i].substring(colon + 1).trim();
				out.put(key, value);
				lastKey = key;
				lastValue = value;
			}
		}
		
		return out;		
	}
	
	/**
	 * The value starts one character past the end of the match, so header must cover everything up
	 * to a single separator. For example, headers "charset=utf-8; x" with header "charset" starts
	 * at "u" and stops at the semicolon, giving "utf-8". Returns null when header does not occur.
	 */
	public static String extractHeaderValue(String headers, String header) throws Exception {
		int idx = headers.indexOf(header);
		if(idx == -1) {
			return null;
		}
		
		boolean isQuoted = false;
		if(headers.charAt(idx + header.length() + 1) == '"') {
			isQuoted = true;
		}

		int start = idx + header.length() + 1;
		if(isQuoted) {
			start++;
		}
		int end = -1;
		if(isQuoted) {
			end = headers.indexOf('"', start + 1);
		} else {
			end = headers.indexOf('\n', start + 1);
			// With CRLF line endings, end steps back so the CR is not part of the value.
			if(end != -1 && headers.charAt(end - 1) == '\r') {
				end--;
			}
			if(end == -1) {
				end = headers.indexOf(' ', start + 1);
			}
			if(end == -1) {
				end = headers.length();
			}
			// a following parameter on the same line ends the value
			int semicolon = headers.indexOf(';', start);
			if(semicolon != -1 && semicolon < end) {
				end = semicolon;
			}
		}

		return headers.substring(start, end);
	}
	
}
