/*
 * A checked exception for failures while building, sending or reading an error report.
 */
package com.sybetia.report;

public class ReportException extends Exception {

	private static final long serialVersionUID = -714271363731719825L;

	public ReportException() {
		super();
	}

	public ReportException(String message) {
		super(message);
	}

	public ReportException(Throwable cause) {
		super(cause);
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}

}
