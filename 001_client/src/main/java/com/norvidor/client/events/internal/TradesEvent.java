/*
 * Wraps a list of trade details passed to the constructor and returns that same list from
 * getTrades; there is no setter.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class TradesEvent extends GenericEvent {
    private List<TradeDetails> trades;

    public TradesEvent(final List<TradeDetails> trades) {
        this.trades = trades;
    }

    public List<TradeDetails> getTrades() {
        return this.trades;
    }

}
