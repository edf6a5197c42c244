/*
 * Checked exception that getHandlerForMsg throws with the unregistered MsgType as its message;
 * getGenericEvents and processMessage catch it and log it.
 */
package com.norvidor.client.communications.fix.translators;

public class NoSuchFixTranslatorHandlerException extends Exception
{

    /**
     * Has the same value as in NoSuchClientTranslatorHandlerException; the two are separate
     * classes.
     */
    private static final long serialVersionUID = -2344810053750360095L;

    public NoSuchFixTranslatorHandlerException() {
        super();
    }

    /**
     * @param message
     */
    public NoSuchFixTranslatorHandlerException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public NoSuchFixTranslatorHandlerException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public NoSuchFixTranslatorHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
    
}
