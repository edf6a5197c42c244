/*
 * Contract for objects that expose a name through one getter.
 */
package com.norvidor.client.configuration.configurators.interfaces;

public interface ConfigurableInterface {

	public String getConfigurableName();
}
