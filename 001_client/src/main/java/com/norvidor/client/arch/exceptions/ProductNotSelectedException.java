/*
 * ServiceException subtype with only the implicit default constructor, so no message is set.
 */
package com.norvidor.client.arch.exceptions;

public class ProductNotSelectedException extends ServiceException {

    private static final long serialVersionUID = -110776562854668541L;

}
