/*
 * Builds an order response event for a rejected mass cancel and stores the given message as the
 * reason.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;

/**
 * Response event object for a rejected OrderMassCancel response
 *
 */
public class OrderMassCancelRejectedResponseEvent extends OrderResponseEvent {

    private static final long serialVersionUID = 1L;


    public OrderMassCancelRejectedResponseEvent(TradeOrder to, String message) {
        super(to);
        super.setReason(message);
        // Overwrites the account id that the superclass copied from the order with an empty
        // string.
        super.setAccountId("");
    }

}
