package com.sybetia.parser.rss;

import com.sybetia.parser.ParseException2;
import com.sybetia.parser.TokenReader;
import com.sybetia.parser.XmlTag;
import com.sybetia.util.XmlTags;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Reads RSS markup into RssElement objects and passes them to the registered filters.
 */
public class RssParser extends TokenReader {
	/**
	 * Reads elements until end of input or a null element, and passes each one with a non-empty
	 * name or text to filterAll. The reader is closed on every exit path.
	 */
	@Override
	public void parseReader(Reader reader) throws ParseException2 {
		RssElement element = null;
		BufferedReader br = null;

		try {
			// This check sits inside the try, so the IllegalStateException is caught by the
			// Throwable handler and reaches the caller wrapped in a ParseException2.
			if (this.getHandlers().size() == 0) {
				throw new IllegalStateException("Must have at least one ParserFilter defined");
			}

			resetInput();
			br = new BufferedReader(reader);

			while (!this.isEndOfInput()) {
				element = this.readElement(br);

				if (element == null) {
					// At EOF, quit
					return;
				}

				if (log.isDebugEnabled()) {
					log.debug(element.toString());
				}

				// Process whitespace compression and forcing
				if (element.getText() != null) {
					// Interior Whitespace compression
					element.setText(element.getText().replaceAll("\r\n", ""));

					element.setText(element.getText().replaceAll("\n", ""));

					element.setText(element.getText().replaceAll("\t", ""));

					// One replaceAll pass only halves runs of spaces, so it repeats until no
					// double space is left: five spaces become three, then two, then one.
					while (element.getText().indexOf("  ") != -1) {
						element.setText(element.getText().replaceAll("  ", " "));
					}
				}

				// Don't pass empty text elements
				if ((element.getName().length() > 0) || (element.getText().length() > 0)) {
					this.filterAll(element);
				}
			}
		} catch (ParseException2 pe) {
			// Rethrown as is, so it is not wrapped a second time by the Throwable handler below.
			throw pe;
		} catch (Throwable t) {
			StringBuffer sb = new StringBuffer();
			sb.append("Error processing element: ");
			if (element != null) {
				sb.append(element.toString());
			}
			// The message includes the last element read, if there was one.
			throw new ParseException2(sb.toString(), t);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					// An exception thrown here replaces any exception already on its way out of
					// the try block.
					throw new ParseException2("Error closing stream", e);
				}
			}
		}
	}

	/**
	 * This method is case sensitive
	 */
	protected RssElement readElement(Reader exRdr) throws ParseException2 {
		// Reads one tag up to '>', then the text up to the next '<'. A null or empty tag token
		// returns null, and parseReader treats null as end of input. Type 1 marks a closing tag, 2
		// a self-closing tag and 3 a comment end.
		String tagToken = null, lastTagString = null;

		try {
			lastTagString = "";
			RssElement tag = null;

			tagToken = this.readToken(exRdr, '>', true, true, true);
			if (tagToken == null) {
				// End of input
				return null;
			}

			if (tagToken.length() == 0) {
				// Should not be parsing 0 length tags
				return null;
			}

			// Initialize return object
			tag = new RssElement();

			// Check for comment
			int comment = tagToken.indexOf("!");
			int delim = tagToken.indexOf(" ");

			// if a space exists in the tag, check for attributes
			if ((delim != -1) && (comment != 0)) {
				// Attributes are parsed only when the tag has a space and does not start with "!".
				tag.setAttributes(XmlTags.parseAttributes(tagToken, true));
			}

			int idx = 0;
			if (tagToken.charAt(0) == '<') {
				idx = 1;
			}

			// A leading '/' marks a closing tag and is left out of the name.
			if (tagToken.charAt(idx) == '/') {
				idx++;
				tag.setType(XmlTag.TYPE_CLOSE);
			}

			// Check for self-closing tags <item/>

			int lastCol = -1;
			if (comment == 0) {
				// With idx 0 and lastCol 1, every comment and CDATA section gets the name "!",
				// which is what isComment checks.
				lastCol = 1;

				if (tagToken.indexOf("-->") != -1) {
					// End of comment thru readTag, convert to special
					tag.setType(XmlTag.TYPE_COMMENT);
				} else {
					// Comment without attributes
					if (tagToken.charAt(1) == '>') {
						tag.setType(XmlTag.TYPE_COMMENT);
					}

					// Probably some attributes, continue reading til end tag
					// (-->) is found
				}
			} else {
				// If the tag is not a comment
				// If the tag has a space set the last col to that
				if (delim != -1) {
					lastCol = delim;
					// A tag with attributes can be self-closing too, as in <image url="..."/>.
					if (tagToken.endsWith("/>")) {
						tag.setType(XmlTag.TYPE_EMPTY);
					}
				} else {
					// Check for self-closing tag
					lastCol = tagToken.indexOf("/>");
					// For "item/>", lastCol is 4, so the name is "item" and the type is 2.
					if (lastCol == -1) {
						lastCol = tagToken.indexOf(">");
						if (lastCol == -1) {
							lastCol = tagToken.length();
						}
					} else {
						// Mark the self-closing tag
						tag.setType(XmlTag.TYPE_EMPTY);
					}
				}
			}

			// Get the tag name without spaces
			tag.setName(tagToken.substring(idx, lastCol));

			// Look for cdata (replaces end value, assumes empty setText())
			if (tagToken.startsWith("![CDATA[")) {
				// CDATA without end on this line?
				if (tagToken.endsWith("]]>")) {
					// Get text from cdata
					tag.setText(tagToken.substring(1, tagToken.length() - 1));
				} else {
					// Read to each "]]", then on to the next tag. The section ends at the first
					// "]]>"; a "]]" followed by anything else is content, and so is the '<' read
					// past it. If input ends inside the section, the text is what was read.
					lastTagString = tagToken.substring(1);
					// For a CDATA section that ends on the same token, "![CDATA[abc]]>" gives the
					// text "[CDATA[abc]]". Either way the "[CDATA[" prefix is kept so that isCdata
					// can recognize it.
					String more = null;
					while (true) {
						while (!lastTagString.endsWith("]]") && (more = this.readToken(exRdr, ']', true, true, true)) != null) {
							lastTagString += more;
						}
						more = lastTagString.endsWith("]]") ? this.readToken(exRdr, '<', false, true, true) : null;
						if (more == null || (lastTagString + more).indexOf("]]>", lastTagString.length() - 2) != -1) {
							break;
						}
						// The '<' that ended the token is content too, unless input ended first.
						lastTagString += isEndOfInput() ? more : more + "<";
					}

					if (more == null) {
						tag.setText(lastTagString);
					} else {
						lastTagString += more;
						tag.setText(lastTagString.substring(0, lastTagString.length() - 1));
					}
				}
			} else {
				// Read text
				String value = this.readToken(exRdr, '<', false, true, true);
				// Empty text leaves the element's text unset.
				if ((value != null) && (value.length() > 0)) {
					tag.setText(value);
				}
			}

			return tag;
		} catch (Exception e) {
			throw new ParseException2("Error getting next element.", e);
		}
	}
}
