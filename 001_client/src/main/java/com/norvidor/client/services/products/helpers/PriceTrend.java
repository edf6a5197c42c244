package com.norvidor.client.services.products.helpers;

/**
 * Indicates trend. Ex: bid price, last price, offer price, tna etc
 */
public enum PriceTrend {
	/**
	 * Same constants as FinValueTrend; the helper in this package uses FinValueTrend.
	 */
	Up,
	Down,
	Flat
}
