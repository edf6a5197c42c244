/*
 * Mutable holder for a list of quotes, a product id and a reqID, filled through setters after the
 * no-argument constructor; every field stays null until it is set.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductTradeHistoryResponseEvent extends GenericEvent {

    private static final Log log = LogFactory.getLog(ProductTradeHistoryResponseEvent.class);

    private List<Quote> quotesSet;

    private String productID;
    private String reqID;

    public ProductTradeHistoryResponseEvent() {
        // default no args
    }

    public List<Quote> getQuotesSet() {
        return quotesSet;
    }

    public void setQuotesSet(List<Quote> quotesSet) {
        this.quotesSet = quotesSet;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    /**
     * Returns the same list as getQuotesSet, so both getters see whatever setQuotesSet last
     * stored.
     */
    public List<Quote> getTradeHistoryForProduct() {
        return quotesSet;
    }

    public String getProductID() {
        return productID;
    }

    public String getReqID() {
        return reqID;
    }

    public void setReqID(String reqID) {
        this.reqID = reqID;
    }
}
