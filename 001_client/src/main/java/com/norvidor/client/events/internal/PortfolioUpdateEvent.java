/*
 * Pairs a product id with a list of index components. Both fields are final, and the getters
 * return the references given to the constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class PortfolioUpdateEvent extends GenericEvent {

    private final String pid;
    private final List<Product.IndexComponent> composition;

    public PortfolioUpdateEvent(String pid, List<Product.IndexComponent> composition) {
        this.pid = pid;
        this.composition = composition;
    }

    public List<Product.IndexComponent> getComposition() {
        return composition;
    }

    public String getPid() {
        return pid;
    }

}
