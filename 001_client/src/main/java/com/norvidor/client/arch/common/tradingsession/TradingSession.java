/*
 * Holds a trading session's fixed id and its mutable current phase. TradingSessionProcessing keeps
 * one instance per id and changes the phase through setPhase.
 */
package com.norvidor.client.arch.common.tradingsession;

public class TradingSession {
    private final String id;
    private TradingSessionPhase phase;

    public TradingSession(String id) {
        this.id = id;
        // Sessions created with only an id start in the Trading phase.
        this.phase = TradingSessionPhase.Trading;
    }

    public TradingSession(String id, TradingSessionPhase phase) {
        this.id = id;
        this.phase = phase;
    }

    public TradingSessionPhase getPhase() {
        return phase;
    }

    public void setPhase(TradingSessionPhase phase) {
        this.phase = phase;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TradingSession [id=" + id + ", phase=" + phase + "]";
    }

}
