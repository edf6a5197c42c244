/*
 * Builds localized column names for every active TableProductProp from Lang keys of the form
 * "TableProductProp.<NAME>.short" and ".long". It also keeps a reverse map from short name to
 * property. The short-name maps belong to each instance, while the long-name map is static and is
 * filled only by running the constructor, so getLongName returns null for every property until an
 * instance has been created. getLocalizedPropertyValue formats a value through the matching
 * ProductProperty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.i18n.Lang;

import java.util.HashMap;
import java.util.Map;

public class TablePropsLocal 
{
    private static final String SHORT_NAME_KEY = ".short";
    private static final String LONG_NAME_KEY = ".long";

    private final Map<TableProductProp, String> tablePropToShortName = new HashMap<>();
    private final Map<String, TableProductProp> shortNameToTableProp = new HashMap<>();
    /**
     * Shared by all instances; each construction writes the same keys again.
     */
    private static final Map<TableProductProp, String> tablePropToLongName = new HashMap<>();
    
    public TablePropsLocal() 
    {
        initializeNameMaps();
    }

    private void loadLocalizedNames(TableProductProp prop)
    {
        // Example: NOMINAL_VOLUME gives the key "TableProductProp.NOMINAL_VOLUME.short".
        String shortKey = TableProductProp.class.getSimpleName() + "." + prop.name() + SHORT_NAME_KEY;
        String longKey = TableProductProp.class.getSimpleName() + "." + prop.name() + LONG_NAME_KEY;

        String shortName = Lang.instance().getLocalString(shortKey);
        String longName = Lang.instance().getLocalString(longKey);

        tablePropToShortName.put(prop, shortName);
        // If two properties share a short name, the one that comes later in activeValues order
        // wins the reverse lookup.
        shortNameToTableProp.put(shortName, prop);
        tablePropToLongName.put(prop, longName);
    }

    private void initializeNameMaps()
    {
        for (TableProductProp prop : TableProductProp.activeValues())
        {
            loadLocalizedNames(prop);
        }
    }

    public TableProductProp getTablePropFromShortName(String shortName)
    {
        return shortNameToTableProp.get(shortName);
    }

    public String getShortName(TableProductProp prop)
    {
        return tablePropToShortName.get(prop);
    }

    public static String getLongName(TableProductProp prop)
    {
        return tablePropToLongName.get(prop);
    }
    
    public static Object getLocalizedPropertyValue(TableProductProp tableProp, Object value)
    {
        ProductProperty productProp = TableProductProperties.getProductProperty(tableProp);
        return ProductUtils.getLocalizedPropertyValue(productProp, value);
    }

}
