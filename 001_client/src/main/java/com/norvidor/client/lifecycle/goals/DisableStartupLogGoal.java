package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.preferences.LoggingCustomizer;

/**
 * Procedural Layer: Goal for the server startup log; it currently leaves the log unchanged
 */
public class DisableStartupLogGoal extends Goal {

	// ==========================
	// Goal Interface Methods
	// ==========================

	@Override
	public void exec() {
		// Only the singleton lookup happens here; no method is called on it, so the startup log is
		// left as it is.
		LoggingCustomizer loggingCustomizer = SingletonRegistry.getSingleton(LoggingCustomizer.class);

		markAsFinished();
	}

}
