/*
 * Carries a collection of product id strings as a mutable event payload; the constructor and
 * setPids store the given collection reference itself, without copying it.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

import java.util.Collection;

public class NewProductsArrivedEvent extends GenericEvent {

    private Collection<String> pids;

    public NewProductsArrivedEvent(Collection<String> pids) {
        this.pids = pids;
    }

    public Collection<String> getPids() {
        return pids;
    }

    public void setPids(Collection<String> pids) {
        this.pids = pids;
    }

}
