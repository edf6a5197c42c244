/*
 * Turns a quote-result expiry into a log record, but only for requests whose action is SENT. The
 * record takes the server clock time, the best bid's product as contract, a summary of the four
 * quote contributions as detail and "*" as account, and goes to the log manager through
 * logEventFrom.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultExpired;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteAcceptExpiredLogRecord;
import com.norvidor.client.util.ServerClock;

import java.util.Date;

public class QuoteAcceptExpiredHandler extends QuotesLogHandler {
	public QuoteAcceptExpiredHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteResultExpired event = (QuoteResultExpired) ev;
		// A request with any other action returns here and nothing is logged.
		if (event.getRequest().getAction() != RequestAction.SENT) {
			return;
		}
		QuoteResult quoteResult = event.getRequest().getQuoteResult();
		// The time is the server clock when the handler runs, not a stamp carried by the request.
		Date time = new Date(ServerClock.getInstance().getServerTimeMillis());
		String  contract = quoteResult.getBestBid().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = getItemDetail(quoteResult);
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = "*";

		QuoteAcceptExpiredLogRecord lr = new QuoteAcceptExpiredLogRecord(time, 
				segment, contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

	/**
	 * Joins best bid, best offer, WAP bid and WAP offer in that order with " - " between them, so
	 * four parts give three separators; none of the four may be null, since toString reads from
	 * each.
	 */
	private String getItemDetail(QuoteResult quoteResult) {
		StringBuilder sb = new StringBuilder();
		QuoteContribution bb = quoteResult.getBestBid();
		QuoteContribution bo = quoteResult.getBestOffer();
		QuoteContribution wb = quoteResult.getWapBid();
		QuoteContribution wo = quoteResult.getWapOffer();
		
		
		sb.append(toString(bb)).append(" - ");
		sb.append(toString(bo)).append(" - ");
		sb.append(toString(wb)).append(" - ");
		sb.append(toString(wo));
		return sb.toString();
	}

	/**
	 * Renders one contribution as its type text, " :", size, " x ", price; size 10 at price 99.5
	 * gives the type followed by " :10 x 99.5" when both print as plain numbers.
	 */
	private String toString(QuoteContribution qc) {
		return qc.getContribType().toString() + " :" +
		qc.getSize() + " x " +
				qc.getPrice();
	}

}
