/*
 * Requests a JVM garbage collection and finishes at once; System.gc is only a hint, so memory need
 * not be reclaimed before the next goal runs.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.lifecycle.Goal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Requests garbage collection to occur.
 */
public class OasisGCGoal extends Goal {
	private static final Log log = LogFactory.getLog(OasisGCGoal.class);
	
	public OasisGCGoal() {
		super();
	}

	@Override
	public void exec() {
		log.info("Calling GC..");
		System.gc();
        markAsFinished();
	}

}
