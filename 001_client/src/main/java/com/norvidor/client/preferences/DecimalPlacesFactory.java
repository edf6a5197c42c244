/*
 * Static holder for one process-wide factory of decimal-places providers; getInstance() returns
 * null until setInstance() has been called.
 */
package com.norvidor.client.preferences;

public abstract class DecimalPlacesFactory {
		
	private static DecimalPlacesFactory instance;
	
	public static DecimalPlacesFactory getInstance()
	{
		return instance;
	}
	
	public static void setInstance(final DecimalPlacesFactory instance)
	{
		DecimalPlacesFactory.instance = instance;
	}
	
	public abstract DecimalPlacesProvider getDecimalPlaces();
}
