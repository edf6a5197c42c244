/*
 * Plugs the GUI into the shared login goal: the connection-state listener and the disclaimer
 * prompt both come from the GUIConnectionAdmin instance, so login progress and disclaimer
 * acceptance are handled through its listener and its Login.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.lifecycle.goals.LoginGoal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Goal for logging into the application.
 */
public class OasisLoginGoal extends LoginGoal {
	private static final Log log = LogFactory.getLog(OasisLoginGoal.class);

	public OasisLoginGoal(ConnectionParams connectionParams) {
		super(connectionParams);
	}

	@Override
	protected IConnectionStateListener getConnectionStateListener() {
		return GUIConnectionAdmin.getInstance().getConnectionStateListener();
	}

	/**
	 * Hands the credentials to the Login's disclaimer prompt and returns its answer; a
	 * ConnectionException thrown there reaches the caller unchanged.
	 */
	protected boolean collectDisclaimerAcceptance(String username, String password) throws ConnectionException {
		return GUIConnectionAdmin.getInstance().getLogin().collectDisclaimerAcceptance(
				username, password);
	}

}
