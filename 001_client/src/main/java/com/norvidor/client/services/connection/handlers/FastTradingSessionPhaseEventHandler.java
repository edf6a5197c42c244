/*
 * Logs a trading session phase event and passes its session id and phase to the shared
 * TradingSessionProcessing instance.
 */
package com.norvidor.client.services.connection.handlers;

import com.norvidor.client.arch.common.tradingsession.TradingSessionProcessing;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradingSessionPhaseEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FastTradingSessionPhaseEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(FastTradingSessionPhaseEventHandler.class);
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		log.info("Processing : "+ev);
		// The cast is unchecked, so this handler must only receive TradingSessionPhaseEvent; any
		// other event raises ClassCastException.
		TradingSessionPhaseEvent event = (TradingSessionPhaseEvent) ev;
		TradingSessionProcessing.instance().updateTradingSessionPhase(event.getTradingSessionId(), event.getPhase());
	}
}
