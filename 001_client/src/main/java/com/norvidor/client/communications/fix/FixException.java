/*
 * Checked exception declared by FixConnector's constructors, offering the four usual Exception
 * constructor forms.
 */
package com.norvidor.client.communications.fix;

public class FixException extends Exception {

    public FixException() {   }

    public FixException(String message, Throwable cause) {
        super(message, cause);
    }

    public FixException(String message) {
        super(message);
    }

    public FixException(Throwable cause) {
        super(cause);
    }
}
