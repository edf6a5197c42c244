/*
 * Checked exception whose four constructors pass their message and cause straight to Exception;
 * none of the code shown here throws or catches it.
 */
package com.norvidor.client.communications.fix.translators;

public class NoSuchClientTranslatorHandlerException extends Exception
{

    /**
     * Has the same value as in NoSuchFixTranslatorHandlerException; the two are distinct classes,
     * so they do not interfere.
     */
    private static final long serialVersionUID = -2344810053750360095L;

    public NoSuchClientTranslatorHandlerException() {
        super();
    }

    /**
     * @param message
     */
    public NoSuchClientTranslatorHandlerException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public NoSuchClientTranslatorHandlerException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public NoSuchClientTranslatorHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
