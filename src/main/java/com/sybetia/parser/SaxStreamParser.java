/*
 * Parses XML from a Reader with a JAXP SAX parser and sends every event to the single
 * OrderedSaxHandler registered on it. That handler must be added before one of AbstractParser's
 * parse methods is called; those methods wrap this one in the beforeParse and afterParse calls.
 */
package com.sybetia.parser;

import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public abstract class SaxStreamParser extends AbstractParser {

	public SaxStreamParser() {
	}

	@Override
	public void parseReader(Reader r) throws ParseException2 {
		try {
			// Zero handlers and several handlers are both rejected; the IllegalStateException is
			// caught below and wrapped in a ParseException2.
			if (getHandlers().size() != 1) {
				throw new IllegalStateException("Must have one SAXParserFilter defined");
			}
			// Any other ParseHandler type fails this cast, which is also wrapped below.
			OrderedSaxHandler dh = (OrderedSaxHandler) getHandlers().iterator().next();

			InputSource inputSource = new InputSource(r);
			SAXParserFactory f = SAXParserFactory.newInstance();
			// Do not resolve external entities
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = f.newSAXParser();
			parser.parse(inputSource, dh);
		} catch (Exception e) {
			throw new ParseException2("Error parsing data", e);
		} finally {
			// The reader is closed whether or not parsing succeeded; an exception while closing
			// replaces any earlier parse exception.
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
					throw new ParseException2("Error closing stream", e);
				}
			}
		}
	}
}
