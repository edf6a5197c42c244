/*
 * Registers a new daemon Timer under the key guiTimer, which StopTimerGoal later looks up and
 * cancels.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.lifecycle.Goal;

import java.util.Timer;

/**
 * Procedural Layer: Start Timer
 */
public class StartTimerGoal extends Goal {

	// ==========================
	// Goal Interface Methods
	// ==========================

	@Override
	public void exec() {

		// A daemon timer thread does not keep the JVM running.
		OasisRegistry.instance().set(Timer.class, "guiTimer", new Timer(true));

		markAsFinished();
	}

}
