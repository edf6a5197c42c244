package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * Asks the server to change the user's password; translated into a FIX UserRequest.
 */
public class ChangePasswordRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	private String currentPassword;
	private String newPassword;

	public ChangePasswordRequestEvent(String username, String currentPassword, String newPassword) {
		setUsername(username);
		this.currentPassword = currentPassword;
		this.newPassword = newPassword;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}
}
