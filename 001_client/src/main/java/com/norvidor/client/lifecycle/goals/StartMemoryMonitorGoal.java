/*
 * Starts the memory monitor held in the singleton registry and marks the goal finished;
 * StopMemoryMonitorGoal stops the monitor it finds in the same registry.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.util.MemoryMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Start Memory Monitor
 */
public class StartMemoryMonitorGoal extends Goal {

	// ===============
	// Static Members
	// ===============

	private static final Log log = LogFactory.getLog(StartMemoryMonitorGoal.class);

	// ==========================
	// Goal Interface Methods
	// ==========================

        @Override
	public void exec() {

		MemoryMonitor memoryMonitor = SingletonRegistry.getSingleton(MemoryMonitor.class);
		// If startMonitor throws, markAsFinished is skipped and the exception leaves exec.
		memoryMonitor.startMonitor();

		markAsFinished();
	}

}
