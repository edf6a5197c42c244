/*
 * Pairs a product with its list of quotes, a request id and a message in one event. The
 * constructor fills all four, and setters let the product, list and request id be replaced, while
 * the message stays as built.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

/**
 * An internal event carrying the trade history of a product.
 * 
 */
public class TradesHistoryInternalEvent extends GenericEvent {
	private List<Quote> tHistory;
	private IProduct prod;
	private String rId;
	private String msg;

	/**
	 * The product comes first here, before the quote list, request id and message.
	 */
	public TradesHistoryInternalEvent(final IProduct prod,
			final List<Quote> tradeHist, final String requestId,
			final String message) {
		this.tHistory = tradeHist;
		this.prod = prod;
		this.rId = requestId;
		this.msg = message;
	}
	
	public String getMsg(){
	    return this.msg;
	}

	public List<Quote> getTHistory() {
		return this.tHistory;
	}

	public void setTHistory(List<Quote> tHistory) {
		this.tHistory = tHistory;
	}

	public IProduct getProd() {
		return this.prod;
	}

	public void setProd(IProduct prod) {
		this.prod = prod;
	}

	public String getRId() {
		return this.rId;
	}

	public void setRId(String rId) {
		this.rId = rId;
	}

}
