/*
 * Supplies the products view's decimal-place settings as a DecimalPlacesFactory, by handing back
 * the one ProductsViewDecimalPlaces instance held in the singleton registry.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductsViewDecimalPlaces;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.preferences.DecimalPlacesProvider;

public class ProductsViewDecimalPlacesFactory extends DecimalPlacesFactory {

    /**
     * Makes no new object; each call fetches the registry's shared ProductsViewDecimalPlaces
     * instance.
     */
    public DecimalPlacesProvider getDecimalPlaces() {

        return SingletonRegistry.getSingleton(ProductsViewDecimalPlaces.class);
    }

}
