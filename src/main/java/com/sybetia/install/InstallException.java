package com.sybetia.install;

/**
 * A checked exception, so every reportInstall caller must catch or declare it.
 */
public class InstallException extends Exception {
	/**
	 * Fixed so serialized instances stay readable across builds; changing it breaks deserializing
	 * older forms.
	 */
	private static final long serialVersionUID = -4945793596499212015L;

	/**
	 * Constructs a new instance with <code>null</code> as its detail message.  The cause is not initialized, and may
	 * subsequently be initialized by a call to {@link #initCause}.
	 */
	public InstallException() {
		
	}

	/**
	 * Constructs a new instance with the specified detail message.  The cause is not initialized, and may subsequently
	 * be initialized by a call to {@link #initCause}.
	 * 
	 * @param message	The detail message. The detail message is saved for later retrieval by the {@link #getMessage()}
	 * 					method.
	 */
	public InstallException(String message) {
		super(message);
	}
	
	/**
	 * Constructs a new instance with the specified cause and a detail message of <code>(cause==null ? null : cause.toString())</code>
	 * (which typically contains the class and detail message of <code>cause</code>). This constructor is useful for install exceptions
	 * that are little more than wrappers for other throwables.
	 * 
	 * @param cause		The cause (which is saved for later retrieval by the {@link #getCause()} method).  
	 * 					(A <code>null</code> value is permitted, and indicates that the cause is nonexistent or
	 * 					unknown.)
	 */
	public InstallException(Throwable cause) {
		// A null cause leaves both the cause and the detail message null.
		super(cause);
	}
	
	/**
	 * Constructs a new instance with the specified detail message and cause.
	 * 
	 * <p>Note that the detail message associated with <code>cause</code> is <i>not</i> automatically incorporated into 
	 * this install's detail message.
	 * 
	 * @param message	The detail message (which is saved for later retrieval by the {@link #getMessage()} method).
	 * @param cause		The cause (which is saved for later retrieval by the {@link #getCause()} method).  
	 * 					(A <code>null</code> value is permitted, and indicates that the cause is nonexistent or
	 * 					unknown.)
	 */
	public InstallException(String message, Throwable cause) {
		super(message, cause);
	}
}
