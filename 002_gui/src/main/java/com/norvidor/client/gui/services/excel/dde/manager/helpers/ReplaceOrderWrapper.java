/*
 * Pairs a new order with the client order id of the earlier order it replaces, as built by
 * LimitOrderBuilder and read when replace batches are sent.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.order.TradeOrder;

public class ReplaceOrderWrapper {

    private TradeOrder order;
    private String cancelOrderId;
    
    protected ReplaceOrderWrapper(TradeOrder order, String cancelOrderId) {
        this.order = order;
        this.cancelOrderId = cancelOrderId;
    }
    
    public String getCancelOrderId() {
        return cancelOrderId;
    }
    
    public TradeOrder getOrder() {
        return order;
    }
}
