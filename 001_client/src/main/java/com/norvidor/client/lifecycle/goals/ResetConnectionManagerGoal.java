/*
 * Tears down connection state after a session: the order routing manager first removes its user
 * from the user service and is cleaned up, then the market data manager, when one is registered,
 * is cleaned up as well. A failure to remove the user is logged and does not stop the cleanup.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Goal that removes the user from the user service and cleans up
 * the connection managers.
 */
public class ResetConnectionManagerGoal extends Goal {

    // ===============
    // Static Members
    // ==============

    private static final Log log = LogFactory.getLog(ResetConnectionManagerGoal.class);

    // ==================================
    // Goal Interface Methods (GUI or Batch)
    // ==================================

    /* (non-Javadoc)
     * @see com.norvidor.client.lifecycle.Goal#exec()
     */

    public void exec() {
        // The order routing manager is looked up unconditionally, while the market data manager is
        // checked with hasSingleton first, so this goal also works when no market data manager has
        // been registered.
        ConnectionManager connectionManager = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);

        try {
            connectionManager.removeUserFromUserService();
        } catch (ConnectionException e) {
            log.error("", e);
        }
        
        // Runs whether or not the user removal succeeded.
        connectionManager.doCleanUp();
        
        if (SingletonRegistry.hasSingleton(MarketDataConnectionManager.class))
        {
        	MarketDataConnectionManager marketDataConnectionManager = SingletonRegistry.getSingleton(MarketDataConnectionManager.class);
            marketDataConnectionManager.doCleanUp();

        }
        
        markAsFinished();
    }
}
