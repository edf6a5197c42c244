package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Abstract class that represents an event type tied to a product(market data)
 *
 */

public abstract class ProductEvent extends GenericEvent {

    private static final long serialVersionUID = -4566089005967482196L;
    /**
     * Protected, so subclasses can reassign the product id after construction.
     */
    protected String pId;


    public ProductEvent(String pId) {
        this.pId = pId;
    }

    public String getProductId() {
        return pId;
    }

}
