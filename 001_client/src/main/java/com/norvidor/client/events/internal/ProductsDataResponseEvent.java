/*
 * Delivers a list of products together with a Segment. Both are final references passed in at
 * construction and returned unchanged by the getters.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class ProductsDataResponseEvent extends GenericEvent {

    private final List<Product> products;
    private final Segment marketSegment;

    public ProductsDataResponseEvent(final List<Product> products, final Segment marketSegment) {
        this.products = products;
        this.marketSegment = marketSegment;
    }

    public List<Product> getProducts() {
        return products;
    }

    public Segment getMarketSegment() {
        return marketSegment;
    }

}
