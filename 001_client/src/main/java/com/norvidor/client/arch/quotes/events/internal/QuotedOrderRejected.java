/*
 * A GenericEvent subclass that wraps one QuoteRequest, set in the constructor and returned by
 * getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuotedOrderRejected extends GenericEvent {

    private final QuoteRequest request;

    /**
     * The reference is kept as passed, including null, with no copy.
     */
    public QuotedOrderRejected(QuoteRequest request) {
        this.request = request;
    }

    public QuoteRequest getRequest() {
        return request;
    }
}
