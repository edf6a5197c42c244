/*
 * Carries the trading session whose phase was just set; TradingSessionProcessing publishes it
 * after creating or updating that session.
 */
package com.norvidor.client.arch.common.tradingsession;

import com.norvidor.client.events.GenericEvent;

public class PhaseChangedEvent extends GenericEvent {
    private final TradingSession tradingSession;

    public PhaseChangedEvent(TradingSession tradingSession) {
        this.tradingSession = tradingSession;
    }

    public TradingSession getTradingSession() {
        return tradingSession;
    }
}
