/*
 * Order response event whose whole payload is built by the superclass constructor from the given
 * order.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;

public class OutOrderResponseEvent extends OrderResponseEvent {

    private static final long serialVersionUID = -3262604477291755656L;

    public OutOrderResponseEvent(TradeOrder to) {
        super(to);
    }

}
