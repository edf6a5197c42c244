/*
 * A ServiceException subtype with no state of its own; each of its four constructors hands the
 * message and cause, when given, straight to the matching superclass constructor.
 */
package com.norvidor.client.services.context.manager.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

public class XMLConfigurationException extends ServiceException {
    public XMLConfigurationException() {
        super();
    }

    public XMLConfigurationException(String message) {
        super(message);
    }

    public XMLConfigurationException(Throwable cause) {
        super(cause);
    }

    public XMLConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
