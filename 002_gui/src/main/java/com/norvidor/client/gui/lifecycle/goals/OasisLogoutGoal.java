/*
 * Gives the shared logout goal the connection-state listener from GUIConnectionAdmin, the same
 * source that OasisLoginGoal uses.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.lifecycle.goals.LogoutGoal;

public class OasisLogoutGoal extends LogoutGoal {

	@Override
	protected IConnectionStateListener getConnectionStateListener() {
		return GUIConnectionAdmin.getInstance().getConnectionStateListener();
	}

}
