/*
 * Describes a depth request for one symbol in a market, with a selected depth and an
 * aggregated-book flag. It reports MARKET_DATA as its category, so code that branches on
 * getCategory treats it apart from GENERAL events.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.EventCategory;
import com.norvidor.client.events.GenericEvent;

public class ProductDepthDataRequestEvent extends GenericEvent{

	private static final long serialVersionUID = 2652178168509985931L;
	private String symbol;
	/**
	 * Not set by the constructor; stays null until setSubscriber is called.
	 */
	private String subscriber;
	private String rqId;
	/**
	 * An Integer, so it can be null when no depth is given.
	 */
	private Integer marketDepthSelected;
	private boolean aggregatedBook;
	
	public ProductDepthDataRequestEvent(String rqId, String market,String symbol, Integer marketDepthSelected, boolean aggregatedBook){
		super();
		setSegmentId(market);
		this.symbol=symbol;
		setRqId(rqId);
		this.marketDepthSelected=marketDepthSelected;
		this.aggregatedBook = aggregatedBook;
	}
	
	public Integer getMarketDepthSelected() {
		return marketDepthSelected;
	}
	
	public boolean isAggregatedBook() {
		return aggregatedBook;
	}
		
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(String subscriber) {
		this.subscriber = subscriber;
	}
	
	public void setRqId(String rqId) {
		this.rqId = rqId;
	}

	public String getRqId() {
		return rqId;
	}
	
	@Override
	public EventCategory getCategory() {
		return EventCategory.MARKET_DATA;
	}

	
}
