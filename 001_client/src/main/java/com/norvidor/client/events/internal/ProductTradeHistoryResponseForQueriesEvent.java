/*
 * Holds a set of quotes for a product id plus an rId. All three values are given to the
 * constructor and can be replaced through setters, and the caller's set is stored by reference.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.GenericEvent;

import java.util.Set;

public class ProductTradeHistoryResponseForQueriesEvent extends GenericEvent {

    private Set<Quote> quotesSet;

    private String productID;
    private String rId;

    public ProductTradeHistoryResponseForQueriesEvent(String productID, Set<Quote> quotesSet,
            String rId) {
        this.quotesSet = quotesSet;
        this.productID = productID;
        this.rId = rId;

    }

    /**
     * Returns the quote set reference last stored by the constructor or by setQuotesSet.
     */
    public Set<Quote> getTradeHistoryForProduct() {
        return quotesSet;
    }

    public String getProductID() {
        return productID;
    }

    public String getRId() {
        return rId;
    }

    public void setQuotesSet(Set<Quote> quotesSet) {
        this.quotesSet = quotesSet;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setRId(String rId) {
        this.rId = rId;
    }

}
