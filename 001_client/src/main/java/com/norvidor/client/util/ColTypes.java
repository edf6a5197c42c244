package com.norvidor.client.util;

/**
 * Supplies the type of a column given its index.
 */
public interface ColTypes {
	/**
	 * Returns the class of values held in column i.
	 */
	public Class<?> getType(int i);
}
