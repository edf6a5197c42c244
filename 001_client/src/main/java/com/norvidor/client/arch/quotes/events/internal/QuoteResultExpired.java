/*
 * An event that extends GenericEvent and holds one QuoteRequest, fixed at construction and
 * returned by getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteResultExpired extends GenericEvent {
    
    private final QuoteRequest request;
    
    /**
     * There is no validation; the reference passed in is kept and returned unchanged.
     */
    public QuoteResultExpired(QuoteRequest request) {
        this.request = request;
    }
    
    public QuoteRequest getRequest() {
        return request;
    }    
}
