/*
 * Extends the named configurable contract with setters for a service administrator string, a
 * session count and a string-to-string table of delivers by market.
 */
package com.norvidor.client.configuration.configurators.interfaces;

import java.util.Hashtable;

public interface ConnectionConfigurableInterface extends ConfigurableInterface {

	public void setServiceAdministrator(String serviceAdministrator);
	
	public void setSessionQuantity(int quantity);

	public void setDeliversByMarket(Hashtable<String, String> delivers);
}
