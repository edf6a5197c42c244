/*
 * Logs a trade that closed a quote unless both the bid and offer accounts are hidden.
 */
package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.events.external.QuotedTradeReceivedEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.rfq.QuotedTradeLogRecord;

public class QuotedTradeReceivedHandler extends QuotesLogHandler {
	public QuotedTradeReceivedHandler(LogManager lm) {
		super(lm);
	}

	/**
	 * Si la cuenta es nula o es un asterisco, retorna <code>true</code>.
	 *  
	 * @param account
	 *            {@link String}
	 * @return boolean
	 */
	private boolean isHidden(String account) {
		// Trimming makes " * " count as hidden; an empty string or "**" does not.
		return (account == null) || (account.trim().equals("*"));
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuotedTradeReceivedEvent event = (QuotedTradeReceivedEvent) ev;
		// One visible account is enough to log: bid "ACC" with offer "*" is logged, but both "*"
		// or both null is not.
		if (isHidden(event.getBidAccount()) && isHidden(event.getOfferAccount())) {
			return;
		}
		String pid = event.getSymbol();
		Segment segment = AbstractLogRecord.getSegment(pid);

		// Detail is "size x price" and account is "bid - offer", so a hidden side still shows as
		// "*", or as "null" when absent; the trade id and server request id follow.
		QuotedTradeLogRecord lr = new QuotedTradeLogRecord(
				event.getEventDate(), segment, pid, event.getSize().toString() + " x "+
				event.getPrice(), event.getBidAccount() + " - " + event.getOfferAccount(),
				event.getTradeID(), event.getQuoteReqServerID());
		logEventFrom(lr);
    }
}
