/*
 * A GenericEvent carrying exactly one QuoteRequest, assigned once in the constructor and exposed
 * only through getRequest.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class QuoteEntrySent extends GenericEvent {

    private final QuoteRequest request;

    /**
     * The same request instance is kept, so changes made to it elsewhere show through getRequest.
     */
    public QuoteEntrySent(QuoteRequest request) {
        this.request = request;
    }

    public QuoteRequest getRequest() {
        return request;
    }
}
