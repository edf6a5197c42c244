/*
 * ServiceException subtype with only the implicit default constructor, so it carries no message.
 */
package com.norvidor.client.arch.exceptions;

public class NoSuchAccountException extends ServiceException 
{
	private static final long serialVersionUID = -2042630212361752017L;

}
