/*
 * Logs a rejected quote request with the same fields as an acknowledged one plus the request's
 * error message, all read from the request the event carries.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestRejected;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestRejectedLogRecord;

import java.util.Date;

public class QuoteRequestRejectedHandler extends QuotesLogHandler {
	public QuoteRequestRejectedHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteRequestRejected event = (QuoteRequestRejected) ev;
		// The time is the request's own stamp, not the server clock.
		Date time = event.getRequest().getStamp();
		String  contract = event.getRequest().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = event.getRequest().getSize().toString();
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = event.getRequest().getAccount();
		// The error message becomes the last argument of the rejected record, after the server
		// request id.
		String  errorMessage = event.getRequest().getErrorMessage();

		QuoteRequestRejectedLogRecord lr = new QuoteRequestRejectedLogRecord(time, 
				segment, contract, detail, account, serverOrderID, errorMessage);
		logEventFrom(lr);
	}

}
