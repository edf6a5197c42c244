/*
 * Bundles a list of quotes, a request id and a message into one event. The constructor sets all
 * three, and only the request id has a setter. The list is kept as passed, not copied.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class TradesByAccountInternalEvent extends GenericEvent {
	private List<Quote> tHistory;
	private String rId;
	private String msg;

	public TradesByAccountInternalEvent(final List<Quote> tradeHist,
			final String requestId, final String message) {
		this.tHistory = tradeHist;
		this.rId = requestId;
		this.msg = message;
	}
	
	public String getMsg(){
	    return this.msg;
	}

	public List<Quote> getTrades() {
		return this.tHistory;
	}

	public String getRId() {
		return this.rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

}
