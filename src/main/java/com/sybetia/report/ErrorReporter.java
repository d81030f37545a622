/*
 * The contract for sending an ErrorReport, which fails with ReportException.
 */
package com.sybetia.report;

public interface ErrorReporter {

	public void submit(ErrorReport report) throws ReportException;

}
