/*
 * Contract for a client configurator: it loads configuration XML for a key from a chosen location
 * and applies that configuration to a configurable service object.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;

import org.dom4j.Document;

public interface ClientConfigurator {
	public Document getDocument(String infoKey, ConfigLocation location) throws ConfigurationException;
	
	public void setupConfiguration(ConfigurableInterface serviceConf) throws ConfigurationException;
}
