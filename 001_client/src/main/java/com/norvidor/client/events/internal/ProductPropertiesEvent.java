/*
 * Holds a final reference to a product properties change set. Unlike the changed event, it keeps
 * no event id set and offers only the getter.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

/**
 * Event fired when product properties have changed
 */
public class ProductPropertiesEvent extends GenericEvent{

    private final ProductPropertiesChangeSet changeSet;

    public ProductPropertiesEvent(ProductPropertiesChangeSet changeSet) {
        this.changeSet = changeSet;
    }
    public ProductPropertiesChangeSet getChangeSet() {
        return changeSet;
    }
    
    
}
