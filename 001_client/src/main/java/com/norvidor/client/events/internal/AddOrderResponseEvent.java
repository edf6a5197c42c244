/*
 * Order response for an added order that can also hold an old order, which stays null until
 * setOldOrder is called.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;

public class AddOrderResponseEvent extends OrderResponseEvent {

    private static final long serialVersionUID = 8006379670955516607L;

    private TradeOrder oldOrder;

    public AddOrderResponseEvent(TradeOrder order) {
        super(order);
    }

    public TradeOrder getOldOrder() {
        return oldOrder;
    }

    public void setOldOrder(TradeOrder oldOrder) {
        this.oldOrder = oldOrder;
    }
}
