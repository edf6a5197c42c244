/*
 * Mutable bundle of three sets filled through setters after default construction: strings for
 * productsInScreen, and IProduct sets for reinstated and newlyDisabled. Any set that is never
 * assigned stays null, so readers must check for null before iterating.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.events.GenericEvent;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsToEnableOrDisableEvent extends GenericEvent {

    private static final Log log = LogFactory.getLog(ProductsToEnableOrDisableEvent.class);

    private Set<String> productsInScreen;
    private Set<IProduct> reinstated;
    private Set<IProduct> newlyDisabled;

    public Set<String> getProductsInScreen() {
        return productsInScreen;
    }

    public void setProductsInScreen(Set<String> productsInScreen) {
        this.productsInScreen = productsInScreen;
    }

    public Set<IProduct> getNewlyDisabled() {
        return newlyDisabled;
    }

    public void setNewlyDisabled(Set<IProduct> newlyDisabled) {
        this.newlyDisabled = newlyDisabled;
    }

    public Set<IProduct> getReinstated() {
        return reinstated;
    }

    public void setReinstated(Set<IProduct> reinstated) {
        this.reinstated = reinstated;
    }

}
