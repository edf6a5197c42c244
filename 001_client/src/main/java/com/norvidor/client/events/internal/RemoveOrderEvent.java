/*
 * Carries a single trade order given at construction, which getOrder returns, with no setter to
 * replace it.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class RemoveOrderEvent extends GenericEvent {

    private TradeOrder order;
    private Object[] orders;

    public RemoveOrderEvent(TradeOrder order) {
        this.order = order;
    }

    public TradeOrder getOrder() {
        return order;
    }

    public Object[] getOrders() {
        return orders;
    }
}
