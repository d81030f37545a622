package com.sybetia.crypto;

/**
 * Checked exception raised when a key provider cannot find or read its key.
 */
public class KeyLoadException extends Exception {

	private static final long serialVersionUID = -4810944854372517498L;

	public KeyLoadException() {
		super();
	}

	public KeyLoadException(String message) {
		super(message);
	}

	public KeyLoadException(Throwable cause) {
		super(cause);
	}

	public KeyLoadException(String message, Throwable cause) {
		super(message, cause);
	}

}
