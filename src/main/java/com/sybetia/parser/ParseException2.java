/*
 * Checked exception for the parser classes that wraps I/O, XML and handler failures; the
 * constructors only delegate to Exception.
 */
package com.sybetia.parser;

public class ParseException2 extends Exception {

	private static final long serialVersionUID = -1266756219737348796L;

	public ParseException2() {
		super();
	}

	public ParseException2(String message) {
		super(message);
	}

	public ParseException2(Throwable cause) {
		super(cause);
	}

	public ParseException2(String message, Throwable cause) {
		super(message, cause);
	}

}
