/*
 * Connects the orders preferences page to OrdersConfigurationProvider, looked up from
 * SingletonRegistry when constructed. getUI creates the OrdersPreferencesPanel on its first call
 * only, then refreshes it from stored preferences on every call, and savePreferences writes the
 * panel's maximum out-orders quantity back through the provider.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OrdersConfigurationProvider;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdersPreferencesEditor extends Observable implements PreferencesEditorInterface{

    private final Log log = LogFactory.getLog(OrdersPreferencesEditor.class);

    public static final String NAME = "OrdersPreferencesEditor";
    private static final String fTITLE = "OrdersPrefs";


    private OrdersPreferencesPanel ordersSettingsPanel;
    private OrdersConfigurationProvider ordersConfigurationProvider;

    public OrdersPreferencesEditor() {
        ordersConfigurationProvider = SingletonRegistry.getSingleton(OrdersConfigurationProvider.class);
    }

    @Override
    public String getTitle() {
        return fTITLE;
    }

    @Override
    public JComponent getUI() throws ConfigurationException {
        // Built once with a 200 by 500 preferred size; later calls return the same panel after
        // reloading its stored values.
        if (ordersSettingsPanel == null) {
            ordersSettingsPanel = new OrdersPreferencesPanel(this);
            ordersSettingsPanel.setPreferredSize(new Dimension(200, 500));
        }
        ordersSettingsPanel.matchGuiToStoredPreferences();
        return ordersSettingsPanel;
    }

    @Override
    public boolean savePreferences() throws ConfigurationException {
        // Relies on getUI having created the panel, because a null panel throws here; that
        // failure, like any provider failure, is logged and reported as false rather than
        // propagated.
        try {
            ordersConfigurationProvider.savePreferences(ordersSettingsPanel.getMaxQtyOfOutOrders());
            return true;
        } catch (Exception e) {
            log.error(e, e);
            return false;
        }
    }

    public int getMaxOutOrdersQuantity()  throws ConfigurationException{
        return ordersConfigurationProvider.getMaxOutOrdersQuantity();
    }
}
