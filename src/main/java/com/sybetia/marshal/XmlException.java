package com.sybetia.marshal;

/**
 * Exception class to identify XmlBinding failure.
 * 
 */
public class XmlException extends Exception {

	private static final long serialVersionUID = -4501199262765568046L;
	
	/**
     * Empty constructor.
     */
    public XmlException() { }

    /**
     * Exception with message.
     * 
     * @param message The message to include in the exception.
     */
    public XmlException(String message) {
        super(message);
    }

    /**
     * Exception with cause.
     * 
     * @param cause The cause of the exception (another exception).
     */
    public XmlException(Throwable cause) {
        super(cause);
    }

    /**
     * Exception with message and cause.
     * 
     * @param message The message to include in the exception.
     * @param cause The cause of the exception (another exception).
     */
    public XmlException(String message, Throwable cause) {
        super(message, cause);
    }
}
