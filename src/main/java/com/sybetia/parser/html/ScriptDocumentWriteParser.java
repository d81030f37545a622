/*
 * Scans script source line by line and keeps the single-quoted argument of each document.write
 * call. It then hands the joined fragments to the inherited HtmlParser.parseReader, so the written
 * tags are parsed as HTML.
 */
package com.sybetia.parser.html;

import com.sybetia.parser.ParseException2;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * Collects the HTML written by document.write calls in a script and parses it as HTML.
 */
public class ScriptDocumentWriteParser extends HtmlParser {
	@Override
	public void parseReader(Reader reader) throws ParseException2 {
		if (log.isDebugEnabled()) {
			log.debug("Parsing inline HTML");
		}

		StringBuffer sb = new StringBuffer();
		BufferedReader br = null;
		String line = "";

		try {
			br = new BufferedReader(reader);

			line = br.readLine();
			while (line != null) {
				String html = extractWrittenHtml(line);
				if (html != null) {
					sb.append(html);
				}
				line = br.readLine();
			}

			br.close();
		} catch (Exception e) {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e1) {
				}
			}

			// line still holds the last line read, so the message shows where reading failed.
			throw new ParseException2("Error parsing inline HTML: " + line, e);
		}

		// If no line yielded HTML, the inherited parser is never called.
		if (sb.length() == 0) {
			return;
		}

		// Use the super method to parse the embedded html
		super.parseReader(new StringReader(sb.toString()));
	}

	private String extractWrittenHtml(String line) {
		String html = null;

		line = line.trim();

		// Only lines that call document.write
		if (line.indexOf("document.write") == -1) {
			return null;
		}

		// For document.write('<b>hi</b>'); pos1 is at "('" and pos2 at the next "')", giving
		// "<b>hi</b>". Only the first call on a line is taken. Double-quoted arguments, or calls
		// whose "('" and "')" are on different lines, return null.
		int pos1 = line.indexOf("('");
		int pos2 = line.indexOf("')", pos1);

		if (pos1 == -1) {
			return null;
		}

		if (pos2 == -1) {
			return null;
		}

		html = line.substring(pos1 + 2, pos2);
		// The trailing newline keeps fragments from separate lines apart once they are appended
		// together.
		html = html.trim() + "\n";

		if (log.isDebugEnabled()) {
			log.debug("Found inline HTML: " + html);
		}

		return html;
	}
}
