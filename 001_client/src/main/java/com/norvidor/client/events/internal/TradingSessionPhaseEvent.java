/*
 * Reports a phase for a trading session identified by its id; both values are final and set once
 * in the constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.events.GenericEvent;

public class TradingSessionPhaseEvent extends GenericEvent
{
    private final String tradingSessionId;
    private final TradingSessionPhase phase;

    public TradingSessionPhaseEvent(String tradingSessionId, TradingSessionPhase phase)
    {
        this.tradingSessionId = tradingSessionId;
        this.phase = phase;
    }

    public TradingSessionPhase getPhase()
    {
        return phase;
    }

    public String getTradingSessionId()
    {
        return tradingSessionId;
    }

    /**
     * Builds a readable form listing the session id and phase; a null value prints as the text
     * null through string concatenation.
     */
    @Override
    public String toString()
    {
        return "TradingSessionPhaseEvent [tradingSessionId=" + tradingSessionId + ", phase=" + phase + "]";
    }

    
    
}
