/*
 * Prepares connection managers for a given user: construction loads the user-level properties, and
 * exec applies the username and XML configuration to the order routing manager, and also to the
 * market data manager when market data runs on a separate connection, then sets up the profiler
 * and starts the queue monitor. Configuration failures are logged and mark the goal unsuccessful
 * instead of interrupting the remaining steps.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.configurators.XMLClientConfiguratorBase;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.properties.UserLevelPropertiesHolder;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.fixmq.QueueMonitor;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.webservices.WSException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: goal to configure the user
 */
public class UserConfigureGoal extends Goal {
	
	
	// ===============
	// Static Members
	// ===============

	private static final Log log = LogFactory.getLog(UserConfigureGoal.class);
	
	
	// ===============
	// Instance Members
	// ===============
	
	private final ConnectionParams connectionParams;

	
	// ===============
	// Constructor
	// ===============
	
    /**
     * Construct.
     *
     * @param connectionParams the connection parameters.
     */
    public UserConfigureGoal(ConnectionParams connectionParams) {
        this.connectionParams = connectionParams;
		// Properties are loaded when the goal is built, not when it runs; any exception, not just
		// WSException, is logged and sets success to false.
		try {
			loadUserLevelProperties();
		} catch (Exception e) {
			log.error("", e);
			setSuccess(false);
		}
	}
	
	// ==========================
	// Goal Interface Methods
	// ==========================
	
    @Override
	public void exec() {
    	
    	setupOrderRoutingConnectionManager();

    	// This is the static flag that InitGoal may set from the fourth command-line argument.
    	if (ConnectionManager.isSeparateMarketData()) {
    		setupMarketDataConnectionManager();
    	}

    	setupProfiler();
    	
    	setupQueueMonitor();
    	
        markAsFinished();
    }


	private void setupProfiler() {
		// The profiler instance is taken from OasisRegistry and installed as the global one before
		// setup is called on it.
		Profiler.setInstance(OasisRegistry.instance().get(Profiler.class));
    	Profiler.getInstance().setup();
    }

	private void setupQueueMonitor() {
		QueueMonitor.instance().start();
	}

	private void setupOrderRoutingConnectionManager() {
		OrderRoutingConnectionManager cm = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
    	setupConnectionManager(cm);
	}

	private void setupMarketDataConnectionManager() {
		MarketDataConnectionManager cm = SingletonRegistry.getSingleton(MarketDataConnectionManager.class);
    	setupConnectionManager(cm);
	}

	private void setupConnectionManager(ConnectionManager cm) {
    	// The username is set before the XML configuration is applied; a configuration error is
    	// logged and marks the goal unsuccessful, and the manager keeps whatever was set so far.
    	cm.setConnectingUsername(connectionParams.getUsername());
		XMLClientConfiguratorBase xmlConfigurator = OasisRegistry.instance().get(XMLClientConfiguratorBase.class);
        try {
			xmlConfigurator.setupConfiguration(cm);
		} catch (ConfigurationException e1) {
			log.error("", e1);
			// Because the error is caught here, a failed order routing setup does not prevent the
			// market data setup from running.
			setSuccess(false);
		}
	}
	
	private void loadUserLevelProperties() throws WSException {
		UserLevelPropertiesHolder userLevelPropertiesHolder =
			SingletonRegistry.getSingleton(UserLevelPropertiesHolder.class);
		// Any WSException propagates to the catch in the constructor.
		userLevelPropertiesHolder.loadProperties();
	}

}
