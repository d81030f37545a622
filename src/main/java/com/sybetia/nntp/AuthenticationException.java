/*
 * Checked exception that NntpClient.connectAndLogin throws when the server demands a login and the
 * configured credentials are missing or refused.
 */
package com.sybetia.nntp;

public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 6568360478984765503L;

	public AuthenticationException() {
		super();
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super(cause);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
