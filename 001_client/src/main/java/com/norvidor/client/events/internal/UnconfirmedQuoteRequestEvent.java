/*
 * Carries one quote request given to the constructor; setRfq can replace it, so getRfq returns
 * whichever request was stored last.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

public class UnconfirmedQuoteRequestEvent extends GenericEvent {
    private QuoteRequest rfq;
    
    public UnconfirmedQuoteRequestEvent(final QuoteRequest rfq) {
        this.rfq = rfq;
    }

    public QuoteRequest getRfq() {
        return this.rfq;
    }

    public void setRfq(QuoteRequest rfq) {
        this.rfq = rfq;
    }
    
}
