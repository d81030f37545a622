/*
 * Base ParseHandler ordered by an int field that defaults to 0, compared in ascending order
 * against any handler's getOrder; subclasses supply the filter, beforeParse and afterParse hooks.
 */
package com.sybetia.parser;

import org.apache.log4j.Logger;

public abstract class OrderedHandler implements ParseHandler {
	protected Logger logger = Logger.getLogger(getClass());

	private int order = 0;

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
