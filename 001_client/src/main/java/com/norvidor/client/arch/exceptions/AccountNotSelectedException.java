/*
 * A bare ServiceException subtype with only the implicit default constructor, so no message is
 * set.
 */
package com.norvidor.client.arch.exceptions;

public class AccountNotSelectedException extends ServiceException 
{

	private static final long serialVersionUID = 1L;

}
