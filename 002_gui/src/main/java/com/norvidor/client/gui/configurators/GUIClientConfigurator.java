/*
 * Adds saving of the perspectives configuration to the core client configurator contract.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.configuration.configurators.CoreClientConfigurator;
import com.norvidor.client.configuration.exceptions.ConfigurationException;

public interface GUIClientConfigurator extends CoreClientConfigurator {

	/**
	 * Saves perspectives configuration file.
	 * 
	 * @throws ConfigurationException
	 */
	void savePerspectivesConfig() throws ConfigurationException;
}
