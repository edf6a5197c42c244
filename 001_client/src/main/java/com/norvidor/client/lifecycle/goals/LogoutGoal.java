package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Goal that execute the specifics points in order to target the logout process
 */
public abstract class LogoutGoal extends Goal {
    
    
    private static final Log log = LogFactory.getLog(LogoutGoal.class);
    
    
    // =================
    // Abstract Methods
    // =================
    
    
    /**
     * Obtains the Connection State Listener, obtained here because in one case it is from GUI context and in
     * the other one in Batch context.
     * 
     * @return the instance of {@link IConnectionStateListener} that will be invoked to signal the progress of the
     * Logout using some custom way (from onScreen progress feedback to log in a Batch context)
     */
    protected abstract IConnectionStateListener getConnectionStateListener();
    
    
    // ==================================
    // Goal Interface Methods
    // ==================================

	@Override
	public void exec() {

	    IConnectionStateListener csl = getConnectionStateListener();
	    
        csl.signalDisconnectingStatus();

        try {
			// Order routing disconnects first; the market data manager is disconnected even if it
			// throws.
			try {
				SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).disconnect();
			} catch (ConnectionException e) {
				log.error("", e);
			}
			
			// hasSingleton guards the lookup, so logout also works when no market data manager was
			// registered.
			if (SingletonRegistry.hasSingleton(MarketDataConnectionManager.class))
			{
				SingletonRegistry.getSingleton(MarketDataConnectionManager.class).disconnect();
			}
		} catch (ConnectionException e) {
		    // A disconnect error is only logged; the listener still receives the disconnected
		    // signal and the goal finishes.
		    log.error("", e);
		}
		
		csl.signalDisconnectedStatus();

        markAsFinished();
		
	}

}
