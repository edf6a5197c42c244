/*
 * Carries a single final Product reference, given at construction and returned unchanged by
 * getProduct, with no setter.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.events.GenericEvent;

public class SecurityStatusEvent extends GenericEvent {
    private final Product product;

    public SecurityStatusEvent(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }
}
