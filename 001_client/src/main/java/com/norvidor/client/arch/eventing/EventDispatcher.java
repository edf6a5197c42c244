/*
 * Routes outgoing events to a connection manager. Market data events go to the market data
 * connection when it is configured as separate, and every other event goes to the order routing
 * connection.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.EventCategory;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

//picks the proper connection mgr to send the event
public class EventDispatcher {	
	public void sendEvent(GenericEvent ev) throws ConnectionException{
		// When market data is not separate, market data events also go over the order routing
		// connection.
		if (ev.getCategory()==EventCategory.MARKET_DATA && ConnectionManager.isSeparateMarketData())
			SingletonRegistry.getSingleton(MarketDataConnectionManager.class).sendEvent(ev);
		else
			SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).sendEvent(ev);
	}
}
