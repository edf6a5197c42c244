package com.norvidor.client.services.products.helpers;

/**
 * Indicates trend. Ex: bid price, last price, offer price, tna etc
 */
public enum FinValueTrend {
	/**
	 * The trend value stored by the trend helper in this package.
	 */
	Up,
	Down,
	Flat
}
