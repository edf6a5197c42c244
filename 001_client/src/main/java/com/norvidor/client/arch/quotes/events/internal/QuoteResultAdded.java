/*
 * A GenericEvent subclass carrying a single QuoteRequest, assigned once in the constructor and
 * exposed by getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteResultAdded extends GenericEvent {
    
    private final QuoteRequest request;
    
    /**
     * The request is stored directly, so a null argument gives a null from getRequest.
     */
    public QuoteResultAdded(QuoteRequest request) {
        this.request = request;
    }
    
    public QuoteRequest getRequest() {
        return request;
    }    
}
