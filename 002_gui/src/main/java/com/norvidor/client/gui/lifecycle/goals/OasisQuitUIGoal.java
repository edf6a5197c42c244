package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.lifecycle.Goal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * OasisQuitUIGoal logs and exits the JVM.
 */
public class OasisQuitUIGoal extends Goal {
	private static final Log log = LogFactory.getLog(OasisQuitUIGoal.class);

	/**
	 * Send the JVM exit signal.
	 */
	@Override
	public void exec() {
		log.info("Quitting ETrader...");

		// Exits with status 0. markAsFinished is never called because the JVM ends here.
		System.exit(0);
	}
}
