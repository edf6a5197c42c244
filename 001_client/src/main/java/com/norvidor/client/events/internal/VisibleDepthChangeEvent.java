/*
 * Carries the new market depth as an Integer, so it may be null; the value is set once in the
 * constructor and only read afterwards.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * 
 * This event notifies that the visible market depth changed
 *
 */
public class VisibleDepthChangeEvent extends GenericEvent {

    private static final long serialVersionUID = -4150761928574162902L;

    private Integer newMarketDepth;

    public VisibleDepthChangeEvent(Integer newMarketDepth) {
        this.newMarketDepth = newMarketDepth;
    }

    public Integer getNewMarketDepth() {
        return newMarketDepth;
    }
}
