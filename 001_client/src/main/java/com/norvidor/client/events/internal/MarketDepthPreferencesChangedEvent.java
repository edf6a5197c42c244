/*
 * Announces a new market depth preference. The value is a boxed Integer, so it may be null, and it
 * is returned exactly as given.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class MarketDepthPreferencesChangedEvent extends GenericEvent{

    private static final long serialVersionUID = -4150761928574162902L;
    private Integer newMarketDepth;
    
	public MarketDepthPreferencesChangedEvent(Integer newMarketDepth) {
		this.newMarketDepth = newMarketDepth;
	}
	
	public Integer getNewMarketDepth() {
		return newMarketDepth;
	}

}
