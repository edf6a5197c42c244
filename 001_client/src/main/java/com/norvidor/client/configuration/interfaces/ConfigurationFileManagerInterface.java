/*
 * Contract for reading, deleting and copying configuration data, where every method may fail with
 * ConfigurationException. getConfigurationInfo returns a plain Object, so callers must cast it to
 * whatever the implementation yields for the given ConfigLocation.
 */
package com.norvidor.client.configuration.interfaces;

import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.exceptions.ConfigurationException;

public interface ConfigurationFileManagerInterface {

	public Object getConfigurationInfo(String serviceName,ConfigLocation configLocation) throws ConfigurationException;
	
	public void deleteConfiguration(String serviceName) throws ConfigurationException;
	
	/**
	 * Copy configuration information
	 */
	public void copyConfigurationInfo(String newUser) throws ConfigurationException;
}
