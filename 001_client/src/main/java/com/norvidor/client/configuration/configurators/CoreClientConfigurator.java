/*
 * Client configurator that can also save the Excel configuration.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.exceptions.ConfigurationException;

public interface CoreClientConfigurator extends ClientConfigurator {

	void saveExcelConfig() throws ConfigurationException;
	
}
