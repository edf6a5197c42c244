/*
 * Fetches the PreferencesAdministrator singleton from the SingletonRegistry and marks the goal
 * finished in the same call, so it completes synchronously on whichever thread runs exec().
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.lifecycle.Goal;

/**
 * Goal to read GUI preferences
 */
public class OasisLoadPreferencesGoal extends Goal {

	public OasisLoadPreferencesGoal() {
		super();
	}
	/**
	 * 		Execute goal
	 */
	public void exec() {
		PreferencesAdministrator prefsAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);

		markAsFinished();
	}
}
