/*
 * Market data request kinds, each with the short prefix that toString returns for building request
 * IDs.
 */
package com.norvidor.client.services.products.helpers;

public enum MDRequestIdType
{
	TOP_OF_BOOK("TOP"),
	AGGREGATED_DEPTH("AD"),
	NON_AGGREGATED_DEPTH("NAD");
	
	private String value;

	private MDRequestIdType(String type) {
		this.value = type;
	}
	
	public String toString() {
		return this.value;
	}
}
