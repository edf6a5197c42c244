/*
 * Keeps the number of decimal places for each user-configurable product table column, read from
 * the products preferences editor, and stays in step with it as an observer. The constructor first
 * registers with the editor, then loads the values. On each notification the values are reloaded
 * and a DecimalsEvent is published so listeners can redraw. Lookups by ProductProperty are mapped
 * to the matching TableProductProp and answered from the same map.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.DecimalsEvent;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.preferences.DecimalPlacesProvider;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsViewDecimalPlaces implements Observer, DecimalPlacesProvider
{

    //    @formatter:off
    static final Log log = LogFactory.getLog(ProductsViewDecimalPlaces.class);
    /**
     * Only these columns are loaded and reported as configurable; getDecimals returns null for any
     * other column because the map has no entry for it.
     */
    public static final Set<TableProductProp> userDecimalProperties
            = EnumSet.of(
                      TableProductProp.NOMINAL_VOLUME
                    , TableProductProp.CASH_VOLUME
                    , TableProductProp.CHANGEPRICE
                    , TableProductProp.CHANGEPRC
                    , TableProductProp.OPEN_POSITION
                    , TableProductProp.CLOSE_POSITION
                    , TableProductProp.BP_EQV
                    , TableProductProp.OP_EQV
                    , TableProductProp.LP_EQV
                    , TableProductProp.SETTL_EQV);
    //    @formatter:on

    private final Map<TableProductProp, Integer> decimalPlaces = new HashMap<>();

    public ProductsViewDecimalPlaces()
    {
        register();
        loadPreferences();
    }

    private void register()
    {
        ProductsPreferencesEditor editor = getEditor();
        editor.addObserver(this);
    }

    private void loadPreferences()
    {
        ProductsPreferencesEditor prodPrefEditor = getEditor();

        for (TableProductProp tableProp : userDecimalProperties)
        {
            try
            {
                decimalPlaces.put(tableProp, prodPrefEditor.getStoredDecimalsForColumn(tableProp));
            } catch (ConfigurationException e)
            {
                log.error("", e);
            }
        }
    }

    private ProductsPreferencesEditor getEditor()
    {
        PreferencesAdministrator prefAdmin = SingletonRegistry
            .getSingleton(PreferencesAdministrator.class);

        // The editor is looked up again on every call by its module key; the cast throws a
        // ClassCastException if that module is not a ProductsPreferencesEditor.
        return (ProductsPreferencesEditor) prefAdmin.getPreferencesEditorModule("products_module");
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Values are reloaded before the event is published, so listeners that read decimals while
        // handling DecimalsEvent see the new settings.
        loadPreferences();
        InternalEventService.getInstance().publish(new DecimalsEvent());
    }

    @Override
    public Integer getDecimals(TableProductProp prop)
    {
        return this.decimalPlaces.get(prop);
    }

    private boolean configurable(TableProductProp prop)
    {
        return userDecimalProperties.contains(prop);
    }

    /**
     * Converts the property to its table column and answers from the same map as the overload
     * above.
     */
    public Integer getDecimals(ProductProperty productProp)
    {
     
        TableProductProp tableProp = TableProductProperties.getTableProperty(productProp);      
        return getDecimals(tableProp);
        
    }

    @Override
    public boolean configurable(ProductProperty productProp)
    {
     
        TableProductProp tableProp = TableProductProperties.getTableProperty(productProp);
        return configurable(tableProp);
        
    }

}
