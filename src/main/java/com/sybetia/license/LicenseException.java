/*
 * Checked exception that license code throws to report failures, carrying a message, an underlying
 * cause, or both.
 */
package com.sybetia.license;

/**
 * Exception for license related errors.
 *
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 6096001427808103584L;
	
	public LicenseException(String msg) {
		super(msg);
	}
	
	public LicenseException(Exception e) {
		super(e);
	}
	
	public LicenseException(String msg, Exception e) {
		super(msg, e);
	}
	
}
