/*
 * Logs an acknowledged quote request: the request supplies the stamp, product id, size, server
 * request id and account, the segment is looked up from the product id, and the record goes to the
 * log manager.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestAckedLogRecord;

import java.util.Date;

public class QuoteRequestAckedHandler extends QuotesLogHandler {
	public QuoteRequestAckedHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The cast means this handler must only receive QuoteRequestAcked events; any other type
		// throws ClassCastException.
		QuoteRequestAcked event = (QuoteRequestAcked) ev;
		Date time = event.getRequest().getStamp();
		String  contract = event.getRequest().getProduct().getId();
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = event.getRequest().getSize().toString();
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = event.getRequest().getAccount();

		QuoteRequestAckedLogRecord lr = new QuoteRequestAckedLogRecord(time, 
				segment, contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

}
