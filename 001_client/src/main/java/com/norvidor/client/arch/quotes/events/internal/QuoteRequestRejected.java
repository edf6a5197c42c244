/*
 * A GenericEvent that holds one QuoteRequest in a final field, set by the constructor and returned
 * by getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteRequestRejected extends GenericEvent {

    private final QuoteRequest request;

    /**
     * Input is not checked; a null request is kept and returned as null.
     */
    public QuoteRequestRejected(QuoteRequest request) {
        this.request = request;
    }

    public QuoteRequest getRequest() {
        return request;
    }
}
