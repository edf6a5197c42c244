/*
 * A checked exception holding only a message, with no cause attached.
 */
package com.norvidor.client.util.permissions;

public class UserPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserPermissionException(String msg) {
		super(msg);
	}
}
