/*
 * Gives the login goal its connection state listener from the registry and reports the disclaimer
 * as accepted without asking the user, so login goes straight past that step.
 */
package com.norvidor.client.lifecycle.goals.basic;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.lifecycle.goals.LoginGoal;

public class BasicLoginGoal extends LoginGoal {

	public BasicLoginGoal(ConnectionParams connectionParams) {
		super(connectionParams);
	}


	@Override
	protected IConnectionStateListener getConnectionStateListener() {
		// The listener is looked up on every call, not cached.
		return OasisRegistry.instance().get(IConnectionStateListener.class);
	}


	@Override
	protected boolean collectDisclaimerAcceptance(String username, String password) throws ConnectionException {
		//Let's say that the disclaimer is disabled
		return true;
	}

}
