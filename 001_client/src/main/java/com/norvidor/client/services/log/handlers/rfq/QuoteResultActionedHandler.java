/*
 * Logs a quote result that this client acted on. Events whose request is not marked as its own
 * accept are ignored, and the record's detail gives the accepted size and the price of the
 * accepted contribution.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.quotes.QuoteAccept;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteResultActionedLogRecord;
import com.norvidor.client.util.ServerClock;

import java.util.Date;

public class QuoteResultActionedHandler extends QuotesLogHandler {
	public QuoteResultActionedHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteResultActioned event = (QuoteResultActioned) ev;
		if (!event.getRequest().isMyAccept()) {
			return;
		}
		QuoteResult quoteResult = event.getRequest().getQuoteResult();
		// The time is the server clock when the handler runs; contract and segment come from the
		// best bid's product.
		Date time = new Date(ServerClock.getInstance().getServerTimeMillis());
		String  contract = quoteResult.getBestBid().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = getItemDetail(event.getRequest());
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = "*";

		QuoteResultActionedLogRecord lr = new QuoteResultActionedLogRecord(time, 
				segment, contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

	/**
	 * Looks up the request's own accept, finds the result's contribution of the same contribution
	 * type, and pairs the accept's size with that contribution's price: an accept of 5 against a
	 * contribution priced 100 gives "5 x 100" when both print as plain numbers.
	 */
	private String getItemDetail(QuoteRequest request) {
		QuoteAccept accept = request.getMyQuoteAccept();
		Price price = request.getQuoteResult().getContribution(accept.getContribType()).getPrice();
		return accept.getSize().toString() + " x " + price; 
	}
}
