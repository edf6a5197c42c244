/*
 * Order response event whose order snapshot, status and account id all come from the superclass
 * constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;

public class SuspendedOrderResponseEvent extends OrderResponseEvent {

    private static final long serialVersionUID = -7639623632971141677L;

    public SuspendedOrderResponseEvent(TradeOrder to) {
        super(to);
    }

}
