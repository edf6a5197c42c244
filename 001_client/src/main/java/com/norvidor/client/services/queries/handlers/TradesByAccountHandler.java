/*
 * Forwards a trades-by-account query response as an internal event: processEvent takes the
 * response's trade list and request id and publishes them through the internal event service, with
 * an empty string as the last argument.
 */
package com.norvidor.client.services.queries.handlers;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradesByAccountInternalEvent;
import com.norvidor.client.events.internal.TradesByAccountResponseForQuerysEvent;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradesByAccountHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(TradesByAccountHandler.class);
	private InternalEventService intEvtSrv = InternalEventService.getInstance();

	@Override
	public void processEvent(GenericEvent event) throws Exception {

		// The cast means this handler works only for TradesByAccountResponseForQuerysEvent.
		TradesByAccountResponseForQuerysEvent response = (TradesByAccountResponseForQuerysEvent)event;

		//process event
		List<Quote> history = response.getTrades();
		String rId = response.getRId();
		//Publish internal event
		intEvtSrv.publish(new TradesByAccountInternalEvent(this.sort(history), rId, ""));
	}

	//trades are passed on in the order received
	private List<Quote> sort(List<Quote> quotes) {

		// No copy is made, so subscribers receive the response's own list instance.
		return quotes;
	}
}
