/*
 * Wraps a product properties change set together with a set of event ids that can only grow.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Event fired when product properties have changed. The event contains a reference to the changeset of the properties that changed
 */
public class ProductPropertiesChangedEvent extends GenericEvent{

    private static final long serialVersionUID = -6821406364194011681L;
    private final ProductPropertiesChangeSet changeSet;
    /**
     * A HashSet, so adding the same id twice keeps a single entry; addEventIds throws if it is
     * passed a null collection.
     */
    private final Set<String> eventIds = new HashSet<>();

    public ProductPropertiesChangedEvent(ProductPropertiesChangeSet changeSet) {
        this.changeSet = changeSet;
    }
    public ProductPropertiesChangeSet getChangeSet() {
        return changeSet;
    }

    
    public void addEventId(String id) {
        this.eventIds.add(id);
    }
    
    public void addEventIds(Collection<String> ids) {
        this.eventIds.addAll(ids);
    }

    
    /**
     * Callers get a read-only view, so ids can only be added through the two add methods; the view
     * still shows later additions.
     */
    public Set<String> getEventIds() {
        return Collections.unmodifiableSet(eventIds);
    }
}
