/*
 * An event that extends GenericEvent and carries a QuoteRequest together with a java.util.Date,
 * both set in the constructor and read back through getters.
 */
package com.norvidor.client.arch.quotes.events.internal;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.events.GenericEvent;

import java.util.Date;

public class QuoteResultPassed extends GenericEvent {
    
    private final QuoteRequest request;
    
    private final Date date;
    
    /**
     * Both values are stored as given, with no null checks.
     */
    public QuoteResultPassed(QuoteRequest request, Date date) {
        this.request = request;
        this.date = date;
    }
    
    public QuoteRequest getRequest() {
        return request;
    }    

    /**
     * A Date is mutable, and this returns the stored instance, so a caller that changes it changes
     * the event's date too.
     */
    public Date getDate() {
        return date;
    }        
}
