package com.sybetia.update;

/**
 * Exception for update failure.
 * 
 */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 836598230432679037L;
	private int code;

	/**
     * Empty constructor.
     */
    public UpdateException() { }

    /**
     * Exception with message.
     * 
     * @param message The message to include in the exception.
     */
    public UpdateException(String message) {
        super(message);
    }

    /**
     * Exception with cause.
     * 
     * @param cause The cause of the exception (another exception).
     */
    public UpdateException(Throwable cause) {
        super(cause);
    }

    /**
     * Exception with message and cause.
     * 
     * @param message The message to include in the exception.
     * @param cause The cause of the exception (another exception).
     */
    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Exception with message and error code.
     * 
     * @param message The message to include in the exception.
     * @param code The error code.
     */
    public UpdateException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * Get the error code.
     * 
     * @return The error code.
     */
    public int getCode() {
        return code;
    }
}
