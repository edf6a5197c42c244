/*
 * Carries one product as an IProduct reference with no setter, so the payload is fixed at
 * construction.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.events.GenericEvent;

public class ProductAddedEvent extends GenericEvent {
    private IProduct prod;

    public ProductAddedEvent(IProduct prod) {
        this.prod = prod;
    }

    public IProduct getProd() {
        return prod;
    }
}
