/*
 * Pairs an operation on a configurable object, which may fail with ConfigurationException, with
 * one that returns that object's properties as a dom4j Element.
 */
package com.norvidor.client.configuration.configurators.interfaces;

import com.norvidor.client.configuration.exceptions.ConfigurationException;

import org.dom4j.Element;

public interface ConfiguratorInterface {
	
	public void configure(ConfigurableInterface configurable) throws ConfigurationException;
	
	public Element getXMLProperties(ConfigurableInterface configurable);
}
