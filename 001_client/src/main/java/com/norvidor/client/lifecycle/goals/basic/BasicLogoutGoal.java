/*
 * Logout counterpart of the basic login goal: it takes the connection state listener from the
 * registry on each call.
 */
package com.norvidor.client.lifecycle.goals.basic;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.lifecycle.goals.LogoutGoal;

public class BasicLogoutGoal extends LogoutGoal {

	@Override
	protected IConnectionStateListener getConnectionStateListener() {
		return OasisRegistry.instance().get(IConnectionStateListener.class);
	}

}
