/*
 * An event that extends GenericEvent and carries three values set together at construction: a
 * QuoteRequest, an order quantity as a Size, and a QuoteContribType, each read back through its
 * own getter.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteResultActioned extends GenericEvent {
    
    private final QuoteRequest request;
    private final Size orderQty;
    private final QuoteContribType quoteType;
    
    /**
     * No argument is checked for null, and each getter returns the same reference it was given.
     */
    public QuoteResultActioned(QuoteRequest request, Size orderQty, QuoteContribType quoteType) {
        this.request = request;
        this.orderQty = orderQty;
        this.quoteType = quoteType;
    }
    
    public QuoteRequest getRequest() {
        return request;
    }
    
    public Size getOrderQty() {
        return orderQty;
    }

    public QuoteContribType getQuoteType() {
        return quoteType;
    }        
}
