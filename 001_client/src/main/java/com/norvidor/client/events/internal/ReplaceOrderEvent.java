/*
 * Carries one trade order for a replace, stored by reference at construction and exposed only
 * through getOrder.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class ReplaceOrderEvent extends GenericEvent {

    private TradeOrder order;

    public ReplaceOrderEvent(TradeOrder o) {
        this.order = o;

    }

    public TradeOrder getOrder() {
        return order;
    }
}
