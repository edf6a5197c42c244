package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.preferences.LoggingCustomizer;

/**
 * Procedural Layer: Goal to Enable server behavior (startup log)
 */
public class EnableStartupLogGoal extends Goal {

	// ==========================
	// Goal Interface Methods
	// ==========================

	@Override
	public void exec() {

		// Uses the shared LoggingCustomizer singleton, the same instance DisableStartupLogGoal and
		// the login goals look up by class.
		LoggingCustomizer loggingCustomizer = SingletonRegistry.getSingleton(LoggingCustomizer.class);

		// attempt to enable sessions startup log at server level
		loggingCustomizer.enableStartupLog();

		markAsFinished();
	}
}
