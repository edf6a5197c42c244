/*
 * Asks to stop market data for a collection of symbols under one subscription id.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.EventCategory;
import com.norvidor.client.events.GenericEvent;

import java.util.Collection;

public class UnsuscribeSymbolEvent extends GenericEvent {

    private static final long serialVersionUID = -5322206717720264711L;
    private final Collection<String> symbols;
    private final String subscriptionId;

    public UnsuscribeSymbolEvent(String subscriptionId, Collection<String> symbols){
        // The collection is stored by reference, so changes the caller makes to it later show
        // through getSymbols.
        this.symbols = symbols;
        this.subscriptionId = subscriptionId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Collection<String> getSymbols() {
        return symbols;
    }

    /**
     * The category is fixed to MARKET_DATA, whatever symbols are carried.
     */
    @Override
    public EventCategory getCategory() {
        return EventCategory.MARKET_DATA;
    }
}
