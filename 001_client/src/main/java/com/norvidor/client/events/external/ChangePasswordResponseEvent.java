/*
 * Carries a UserStatus in an event with placeholder source, no segment and no username.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.UserStatus;
import com.norvidor.client.events.GenericEvent;

public class ChangePasswordResponseEvent extends GenericEvent {

	private UserStatus status;

	public ChangePasswordResponseEvent(UserStatus status) {

		this.status = status;
	}

	public UserStatus getStatus() {

		return status;
	}

}
