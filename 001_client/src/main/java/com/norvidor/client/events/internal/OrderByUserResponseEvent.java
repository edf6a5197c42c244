/*
 * Wraps a collection of trade orders in an event; getOrdersByUser returns the same collection
 * reference passed to the constructor, and there is no setter to replace it.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

import java.util.Collection;

public class OrderByUserResponseEvent extends GenericEvent {

    private Collection<TradeOrder> orders;

    public OrderByUserResponseEvent(Collection<TradeOrder> orders) {
        this.orders = orders;
    }

    public Collection<TradeOrder> getOrdersByUser() {
        return orders;
    }

}
