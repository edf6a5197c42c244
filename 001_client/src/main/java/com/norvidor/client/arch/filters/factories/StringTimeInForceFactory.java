package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.tifs.OrderTif;

/**
 * Time-in-force values as the text the order table shows (the OrderTif description), one per TIF
 * constant in declaration order. Unlike OrderTimeInForceFactory the values are Strings, so text
 * maps to itself.
 */
public class StringTimeInForceFactory extends ValuesFactory {

	private final Object[] values;

	public StringTimeInForceFactory() {
		TIF[] tifs = TIF.values();
		values = new Object[tifs.length];
		for (int i = 0; i < tifs.length; i++) {
			values[i] = OrderTif.getOrderTif(tifs[i]).getDescription();
		}
	}

	@Override
	public Object[] values() {
		return values;
	}
}
