/*
 * Adds the BIDIDENTITY and OFFERIDENTITY columns to the products column preferences through
 * NewProductsViewColumn's shared update.
 */
package com.norvidor.client.gui.versioning;

import com.norvidor.client.gui.versioning.util.NewProductsViewColumn;

import java.util.Arrays;
import java.util.Collection;

public class SigmaUpdater extends NewProductsViewColumn {

    @Override
    public Collection<String> getNewColNames() {
        return Arrays.asList("BIDIDENTITY", "OFFERIDENTITY");
    }
}
