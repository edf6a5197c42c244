/*
 * Wraps a quote with prodID and reqId, and passes market and username to the base event
 * constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

public class QuoteEventResponse extends GenericEvent {

    private static final long serialVersionUID = 7773538714815815206L;

    private final Quote quote;
    private final String prodID;
    private final String reqId;

    public QuoteEventResponse(Quote quote, String prodID, String market, String username, String reqId, int seqNum) {
        super(market, username);
        this.quote = quote;
        this.prodID = prodID;
        this.reqId = reqId;
        // The sequence number becomes the event id in its decimal string form; for example, seqNum
        // 42 gives "42".
        setEventId("" + seqNum);
    }

    public String getReqId() {
        return reqId;
    }

    public String getProdID() {
        return prodID;
    }

    public Quote getQuote() {
        return quote;
    }

}
