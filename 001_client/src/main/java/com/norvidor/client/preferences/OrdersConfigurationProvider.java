/*
 * Reads and stores the maximum quantity of outgoing orders in the Orders section of the current
 * user's OasisPreferences. After saving, it tells the OrderManager to reload its preferences.
 * setOrderManager must be called before savePreferences; with no manager set, the value is still
 * saved, the error is caught and false is returned.
 */
package com.norvidor.client.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.services.orders.manager.OrderManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdersConfigurationProvider {
	
	private static final Log log = LogFactory.getLog(OrdersConfigurationProvider.class);
	
	private static final String MAX_QUANTITY_OUT_ORDERS_KEY = "MaxQtyOutOrders";

	public static final int MAX_QUANTITY_OUT_ORDERS_DEFAULT = 1000;
	
	private static final String PREFERENCES_NODE_NAME = "Orders";
	
	private OrderManager orderManager;

	public int getMaxOutOrdersQuantity() throws ConfigurationException {
		// A missing or non-numeric stored value gives 1000.
		return OasisPreferences.instance().getInt(PREFERENCES_NODE_NAME, MAX_QUANTITY_OUT_ORDERS_KEY, MAX_QUANTITY_OUT_ORDERS_DEFAULT);
	}
	
	public boolean savePreferences(String maxStr) throws ConfigurationException {
		try {
			int maxQuantityOutOrders = MAX_QUANTITY_OUT_ORDERS_DEFAULT;
			try {
				// Unparseable input such as "12x" is stored as 1000 instead of being rejected, and
				// the method still returns true.
				maxQuantityOutOrders = Integer.parseInt(maxStr);
			} catch (NumberFormatException nfe) {
				log.warn("Incorrect int format '" + maxStr + "'");
			}
			
			OasisPreferences prefs = OasisPreferences.instance();
			prefs.put(PREFERENCES_NODE_NAME, MAX_QUANTITY_OUT_ORDERS_KEY, Integer.toString(maxQuantityOutOrders));
			prefs.save();

			// Runs after save, so the manager reloads the new value.
			updateClients();
			 
			return true;
		} catch (Exception e) {
			log.error(e, e);
			return false;
		}
	}
	
	private void updateClients() {
		orderManager.loadPreferences();
	}

	public OrderManager getOrderManager() {
		return orderManager;
	}

	public void setOrderManager(OrderManager orderManager) {
		this.orderManager = orderManager;
	}
}
