/*
 * An event that extends GenericEvent and carries one QuoteRequest, which is set in the constructor
 * and returned by getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteEntryAccepted extends GenericEvent {

    private final QuoteRequest request;

    /**
     * The reference is stored as given, with no null check.
     */
    public QuoteEntryAccepted(QuoteRequest request) {
        this.request = request;
    }

    public QuoteRequest getRequest() {
        return request;
    }
}
