/*
 * Checked exception for ConnectionPool operations, wrapping the I/O, interrupt or other failure
 * that stopped a borrow, recycle or close.
 */
package com.sybetia.nntp;

public class PoolException extends Exception {

	private static final long serialVersionUID = 1619563632019224909L;

	public PoolException() {
		super();
	}

	public PoolException(String message) {
		super(message);
	}

	public PoolException(Throwable cause) {
		super(cause);
	}

	public PoolException(String message, Throwable cause) {
		super(message, cause);
	}
}
