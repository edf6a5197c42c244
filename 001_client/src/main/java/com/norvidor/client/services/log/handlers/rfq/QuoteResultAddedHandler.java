/*
 * Logs a new quote result unless QuotesManager reports that this client quoted for the request.
 * The record carries the best bid's stamp and product, a four-part summary of the contributions
 * and "*" as account.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultAdded;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteResultAddedLogRecord;

import java.util.Date;

public class QuoteResultAddedHandler extends QuotesLogHandler {
	public QuoteResultAddedHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteResultAdded event = (QuoteResultAdded) ev;
		// The check is keyed by the client-side request id, not the server request id placed in
		// the record.
		if (QuotesManager.instance().quotedFor(event.getRequest().getQuoteReqID())) {
			return;
		}
		// Unlike the other result handlers, the time comes from the best bid's own stamp,
		// converted to a Date.
		Date time = new Date(event.getRequest().getQuoteResult().getBestBid().getStamp());
		String  contract = event.getRequest().getQuoteResult().getBestBid().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = getItemDetail(event.getRequest().getQuoteResult());
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = "*";

		QuoteResultAddedLogRecord lr = new QuoteResultAddedLogRecord(time, 
				segment, contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

	/**
	 * Builds "best bid - best offer - WAP bid - WAP offer", each part rendered by toString below.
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
	 * Each part is type text, " :", size, " x ", price; a null contribution throws a
	 * NullPointerException here.
	 */
	private String toString(QuoteContribution qc) {
		return qc.getContribType().toString() + " :" +
		qc.getSize() + " x " +
				qc.getPrice();
	}
}
