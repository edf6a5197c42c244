/*
 * Single-method callback contract that hands a Throwable to an implementor for handling.
 */
package com.norvidor.client.exceptionHandler;

public interface ExceptionHandler {
    void handleException(Throwable e);
}
