/*
 * A LicenseException that can carry a numeric error code alongside its message.
 */
package com.sybetia.license;

public class LicenseErrorException extends LicenseException {

	private static final long serialVersionUID = -6368532224943893207L;

	private int errorCode;

	public LicenseErrorException(String msg) {
		super(msg);
	}

	public LicenseErrorException(Exception ex) {
		super(ex);
	}

	public LicenseErrorException(String msg, Exception ex) {
		super(msg, ex);
	}

	public LicenseErrorException(String msg, int code) {
		super(msg);
		this.errorCode = code;
	}

	/**
	 * Returns 0 unless the exception was built with the message-and-code constructor.
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
