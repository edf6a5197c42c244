/*
 * Logs the expiry of a quote request with the server clock time, product id, size, server request
 * id and "*" as account.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestExpired;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestExpiredLogRecord;
import com.norvidor.client.util.ServerClock;

import java.util.Date;

public class QuoteRequestExpiredHandler extends QuotesLogHandler {
	public QuoteRequestExpiredHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteRequestExpired event = (QuoteRequestExpired) ev;
		// Only requests whose action is RECEIVED are logged; any other action returns without a
		// record.
		if (event.getRequest().getAction() != RequestAction.RECEIVED) {
			return;
		}
		// The time is the server clock's current time, not the request's own stamp, which the
		// acknowledged and rejected handlers use.
		Date time = new Date(ServerClock.getInstance().getServerTimeMillis());
		String  contract = event.getRequest().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = event.getRequest().getSize().toString();
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = "*";

		QuoteRequestExpiredLogRecord lr = new QuoteRequestExpiredLogRecord(time, 
				segment, contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

}
