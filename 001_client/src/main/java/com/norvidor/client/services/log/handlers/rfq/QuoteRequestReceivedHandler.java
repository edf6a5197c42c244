/*
 * Writes a log record for a received quote request from the request's stamp, product id, size,
 * server request id and account, and records it as a QuoteRequestAckedLogRecord.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestReceived;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestAckedLogRecord;

import java.util.Date;

public class QuoteRequestReceivedHandler extends QuotesLogHandler {
	public QuoteRequestReceivedHandler(LogManager lm) {
		super(lm);
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteRequestReceived event = (QuoteRequestReceived) ev;
		// A record is written only when QuotesManager reports that quotes cannot be received; when
		// canReceiveQuotes() is true the method returns and writes nothing.
		if (QuotesManager.instance().canReceiveQuotes()) {
			return;
		}
		Date time = event.getRequest().getStamp();
		String  contract = event.getRequest().getProduct().getId();
		// The segment is derived from the product id through AbstractLogRecord.getSegment.
		Segment segment = AbstractLogRecord.getSegment(contract);
		String  detail = event.getRequest().getSize().toString();
		String  serverOrderID = event.getRequest().getQuoteReqServerID();
		String  account = event.getRequest().getAccount();

		QuoteRequestAckedLogRecord lr = new QuoteRequestAckedLogRecord(time, segment, 
				contract, detail, account, serverOrderID);
		logEventFrom(lr);
	}

}
