/*
 * Carries a final set of product strings; the getter returns the caller's set itself, not a copy.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

import java.util.Set;

public class ProductsForMarketEvent extends GenericEvent {

    private final Set<String> products;

    public ProductsForMarketEvent(Set<String> products) {
        this.products = products;
    }


    public Set<String> getProducts() {
        return products;
    }
}
