/*
 * Fetches the memory monitor from the singleton registry, stops it and marks the goal finished, as
 * the counterpart of StartMemoryMonitorGoal.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.util.MemoryMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Stop Memory Monitor
 */
public class StopMemoryMonitorGoal extends Goal {

	// ===============
	// Static Members
	// ===============

	private static final Log log = LogFactory.getLog(StopMemoryMonitorGoal.class);

	// ==========================
	// Goal Interface Methods
	// ==========================

    @Override
    public void exec() {

        MemoryMonitor memoryMonitor = SingletonRegistry.getSingleton(MemoryMonitor.class);
        memoryMonitor.stopMonitor();

        // Not reached if stopMonitor throws, so the goal is left unfinished in that case.
        markAsFinished();
    }
}
