/*
 * Holds a list of quotes and a request id, both filled through setters after construction; until
 * setQuotesSet and setRId are called, getTrades and getRId return null.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class TradesByAccountResponseForQuerysEvent extends
        GenericEvent {
    private List<Quote> quotesSet;
    private String rId;

    public List<Quote> getTrades() {
        return this.quotesSet;
    }

    public String getRId() {
        return this.rId;
    }

    public void setQuotesSet(List<Quote> quotes) {
        this.quotesSet = quotes;
    }

    public void setRId(String rId) {
        this.rId = rId;
    }

}
