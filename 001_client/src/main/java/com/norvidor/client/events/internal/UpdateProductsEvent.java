/*
 * Reports two sets of products, those reinstated and those newly disabled; both final fields are
 * set once by the constructor and read back by their getters.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.events.GenericEvent;

import java.util.Set;

public class UpdateProductsEvent extends GenericEvent {

    private final Set<IProduct> newlyDisabled;

    private final Set<IProduct> reinstated;

    /**
     * The reinstated set comes first here, though the fields declare the newly disabled set first.
     */
    public UpdateProductsEvent(Set<IProduct> reinstated, Set<IProduct> newlyDisabled) {
        super();
        this.reinstated = reinstated;
        this.newlyDisabled = newlyDisabled;
    }

    /**
     * @return the newlyDisabled
     */
    public Set<IProduct> getNewlyDisabled() {
        return this.newlyDisabled;
    }

    /**
     * @return the reinstated
     */
    public Set<IProduct> getReinstated() {
        return this.reinstated;
    }

}
