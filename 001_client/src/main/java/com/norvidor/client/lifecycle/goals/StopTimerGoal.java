/*
 * Cancels the timer StartTimerGoal stored under guiTimer.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.lifecycle.Goal;

import java.util.Timer;

/**
 * Procedural Layer: Stop Timer
 */
public class StopTimerGoal extends Goal {

	// ==========================
	// Goal Interface Methods
	// ==========================

        @Override
	public void exec() {

		// A cancelled Timer accepts no new tasks, so another start needs StartTimerGoal to store a
		// fresh one.
		OasisRegistry.instance().get(Timer.class, "guiTimer").cancel();

		markAsFinished();
	}

}
