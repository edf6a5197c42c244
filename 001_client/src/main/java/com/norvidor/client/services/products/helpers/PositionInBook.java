package com.norvidor.client.services.products.helpers;

/**
 * Where the user's own order stands relative to the displayed bid or offer.
 */
public enum PositionInBook {
	BestPos,                  //there is a user order at the same value as price/ rate
	NotBestPos,               //there is a user order but at different value to price/rate
	NoOrder,                  //there is no user order in the market
	/**
	 * Returned for a halted segment, before accounts or orders are examined.
	 */
	InstrumentHalted
}
