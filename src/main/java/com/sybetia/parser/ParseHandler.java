/*
 * Contract for handlers that AbstractParser runs in getOrder sequence: beforeParse and afterParse
 * bracket each parse, and filter receives the objects passed to filterAll.
 */
package com.sybetia.parser;

import org.springframework.core.Ordered;

public interface ParseHandler extends Ordered, Comparable<ParseHandler> {

	public void filter(Object o) throws ParseException2;

	public void beforeParse() throws ParseException2;

	public void afterParse() throws ParseException2;
}
