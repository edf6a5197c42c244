package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Goal that fails when a connection is requested while
 * the order routing connection is already established
 */
public class CheckMultipleLoginGoal extends Goal {

	// ===============
	// Static Members
	// ===============

	private static final Log log = LogFactory.getLog(CheckMultipleLoginGoal.class);

	// ==========================
	// Goal Interface Methods
	// ==========================

	@Override
	public void exec() {
		ConnectionManager connectionManager = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
		// Only an already connected order routing session fails the goal; otherwise the success
		// flag is left untouched.
		if (connectionManager.isConnected()) {
			log.warn("Ignoring connection request in connected state !");
			setSuccess(false);
		}

		// Reached on both paths, so a refused login request still finishes the goal.
		markAsFinished();
	}

}
