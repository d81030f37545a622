/*
 * Checked exception that Crypto's encrypt and decrypt methods throw to wrap any failure; each
 * constructor passes its arguments straight to Exception.
 */
package com.sybetia.crypto;

public class EncryptionException extends Exception {

	private static final long serialVersionUID = -5033320665719110213L;

	public EncryptionException() {
		super();
	}

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(Throwable cause) {
		super(cause);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}

}
