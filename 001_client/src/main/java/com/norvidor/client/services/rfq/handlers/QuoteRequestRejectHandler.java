/*
 * Republishes a quote-request reject event on the internal event service as the same object it
 * received; the QuotesManager given at construction is exposed to subclasses through the protected
 * getQuotesManager.
 */
package com.norvidor.client.services.rfq.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteRequestRejectInternalEvent;

public class QuoteRequestRejectHandler extends GenericEventHandler {

	private QuotesManager rfqMgr;

	public QuoteRequestRejectHandler(QuotesManager rfqMgr) {
		this.rfqMgr = rfqMgr;
	}

	@Override
	public void processEvent(GenericEvent event) throws Exception {

		// A non-matching event type fails here with ClassCastException before anything is
		// published.
		QuoteRequestRejectInternalEvent qRqtEvt = (QuoteRequestRejectInternalEvent)event;
		//Publish internal event
		InternalEventService.getInstance().publish(qRqtEvt);


	}

	protected QuotesManager getQuotesManager() {
		return this.rfqMgr;
	}
}
