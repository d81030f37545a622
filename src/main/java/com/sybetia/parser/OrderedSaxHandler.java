/*
 * SAX DefaultHandler that is also a ParseHandler, so one instance can be registered with a
 * SaxStreamParser to receive SAX events. Its parse lifecycle hooks do nothing, and ordering works
 * as in OrderedHandler, by an int that defaults to 0.
 */
package com.sybetia.parser;

import org.xml.sax.helpers.DefaultHandler;

public class OrderedSaxHandler extends DefaultHandler implements ParseHandler {

	private int order = 0;

	@Override
	public void filter(Object input) throws ParseException2 {
		// No op
	}

	@Override
	public void beforeParse() throws ParseException2 {
		// No op
	}

	@Override
	public void afterParse() throws ParseException2 {
		// No op
	}

	@Override
	public int compareTo(ParseHandler o) {
		int op = o.getOrder();
		if (order > op)
			return 1;
		else if (order < op)
			return -1;
		else
			return 0;
	}

	@Override
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
