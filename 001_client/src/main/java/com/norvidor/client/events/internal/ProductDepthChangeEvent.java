package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * this will be the events that are sent out when the client requests a depth change for
 * a product
 */
public class ProductDepthChangeEvent extends GenericEvent {

    /**
     * Immutable. Depth is stored without any range check, so zero or negative values pass through.
     */
    private static final long serialVersionUID = -2622045001284256148L;
    private final boolean aggregated;
    private final int depth;

    public ProductDepthChangeEvent(boolean aggregated, int depth) {
        this.aggregated = aggregated;
        this.depth = depth;
    }

    public boolean isAggregated() {
        return aggregated;
    }

    public int getDepth() {
        return depth;
    }

}
