/*
 * Checked exception that passes a cause, a message, or both straight to the matching Exception
 * constructors.
 */
package com.sybetia.env;

public class SystemException extends Exception {

    private static final long serialVersionUID = -8891508074740216182L;

    public SystemException(final Exception e) {
        super(e);
    }

    public SystemException(final String message) {
        super(message);
    }

    public SystemException(final String message, final Exception e) {
        super(message, e);
    }

}
