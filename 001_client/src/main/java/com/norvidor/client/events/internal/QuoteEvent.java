package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;

/**
 * Event that is thrown when there is a new Quote for a Product.
 *
 */

public class QuoteEvent extends ProductEvent {

    private static final long serialVersionUID = 4555558974409569297L;
    private final Quote quote;
    /**
     * Flags whether this quote belongs to depth data rather than to the plain quote.
     */
    private final boolean isForDepth;


    public QuoteEvent(String pId, Quote quote, boolean isForDepth) {
        super(pId);
        this.quote = quote;
        this.isForDepth = isForDepth;
    }

    public boolean isForDepth() {
        return isForDepth;
    }

    public Quote getQuote() {
        return quote;
    }

}
