/*
 * Holds the id, symbol, quantity and side of a rejected quote. All are set in the constructor and
 * can be changed through setters.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.events.GenericEvent;

/**
 * Event that is fired when a Quote gets rejected.
 *
 */
public class QuoteRequestRejectInternalEvent extends GenericEvent {
    private String symbol;
    private Size qty;
    /**
     * Stored as a primitive char, so unlike the other fields it can never be null.
     */
    private char side;
    private String id;

    public QuoteRequestRejectInternalEvent(String id, String symbol, Size qty, char side) {
        this.id = id;
        this.symbol = symbol;
        this.qty = qty;
        this.side = side;
    }

    public Size getQty() {
        return qty;
    }

    public char getSide() {
        return side;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setQty(Size qty) {
        this.qty = qty;
    }

    public void setSide(char side) {
        this.side = side;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
