/*
 * Holds an accepted quote's id, symbol, quantity, side and price. All are set in the constructor,
 * and each can be replaced through its own setter. The shape matches the reject event, with a
 * Price added.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.events.GenericEvent;

/**
 * Event that is fired when a Quote has been accepted.
 *
 */
public class QuoteResponseInternalEvent extends GenericEvent {
    private String symbol;
    private Size qty;
    /**
     * Stored as a primitive char, so it has no null state, while the object fields can become null
     * through their setters.
     */
    private char side;
    private String id;
    private Price price;

    public QuoteResponseInternalEvent(String id, String symbol, Size qty, char side, Price price) {
        this.id = id;
        this.symbol = symbol;
        this.qty = qty;
        this.side = side;
        this.price = price;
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

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

}
