/*
 * A GenericEvent subclass that holds a single QuoteRequest, fixed at construction and returned by
 * getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteEntryOperated extends GenericEvent {

    private final QuoteRequest request;

    /**
     * A null request is accepted and is later returned as null.
     */
    public QuoteEntryOperated(QuoteRequest request) {
        this.request = request;
    }

    public QuoteRequest getRequest() {
        return request;
    }
}
