/*
 * Republishes a quote response on the internal event service as the same object it received; the
 * QuotesManager given at construction is returned by the protected getQuotesManager.
 */
package com.norvidor.client.services.rfq.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteResponseInternalEvent;

public class QuoteResponseHandler extends GenericEventHandler {

	private QuotesManager rfqMgr;
	
	public QuoteResponseHandler(QuotesManager rfqMgr) {
		this.rfqMgr = rfqMgr;
	}
	@Override
	public void processEvent(GenericEvent event) throws Exception {
		
		// A wrong event type throws ClassCastException here and nothing is published.
		QuoteResponseInternalEvent qRqtEvt = (QuoteResponseInternalEvent)event;
		//Publish internal event
		InternalEventService.getInstance().publish(qRqtEvt);
	}
	protected QuotesManager getQuotesManager() {
		return this.rfqMgr;
	}
}
