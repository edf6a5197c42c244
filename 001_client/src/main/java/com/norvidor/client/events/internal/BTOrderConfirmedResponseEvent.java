/*
 * Order response carrying a trade report id, a report reference id, a match id and a trade id,
 * plus a response flag, alongside the order held by OrderResponseEvent.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;

public class BTOrderConfirmedResponseEvent extends OrderResponseEvent {

    private String trdRptId;
    private String trdRptRefId;
    private String trdMatchId;

    private boolean response;
    private String tradeId;

    public BTOrderConfirmedResponseEvent(TradeOrder to, String trdRptId, String trdRptRefId, String trdMatchId, boolean isResponse, String username, String tradeId) {
        super(to);
        this.trdRptId = trdRptId;
        this.trdRptRefId = trdRptRefId;
        this.trdMatchId = trdMatchId;
        // The isResponse argument is stored as response and read back through isResponse.
        this.response = isResponse;
        // The user name goes into the base event's username rather than into a field of this
        // class.
        setUsername(username);
        this.tradeId = tradeId;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getTrdRptId() {
        return trdRptId;
    }

    public String getTrdMatchId() {
        return trdMatchId;
    }

    public String getTrdRptRefId() {
        return trdRptRefId;
    }

    public boolean isResponse() {
        return response;
    }
}
