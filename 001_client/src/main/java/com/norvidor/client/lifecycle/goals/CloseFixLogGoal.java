/*
 * Fetches the shared logging customizer from the singleton registry, asks it to close the FIX log,
 * then marks the goal finished.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.preferences.LoggingCustomizer;

/**
 * Procedural Layer: Goal that will close fix statefull log
 */
public class CloseFixLogGoal extends Goal {

	@Override
	public void exec() {

		LoggingCustomizer loggingCustomizer = SingletonRegistry.getSingleton(LoggingCustomizer.class);
		
		loggingCustomizer.closeFixLog();
		
		// Reached only if closeFixLog returns normally.
		markAsFinished();

	}

}
