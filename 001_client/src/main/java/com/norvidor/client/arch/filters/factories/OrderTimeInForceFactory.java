/*
 * Wraps each TIF constant in its OrderTif and keeps them in TIF declaration order for values. It
 * indexes them by TIF name for valueOf, while toString shows the description.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.tifs.OrderTif;

import java.util.HashMap;
import java.util.Map;

public class OrderTimeInForceFactory extends ValuesFactory {

	private final Map<String, OrderTif> instances = new HashMap<String, OrderTif>();
	private final OrderTif[] orderTifArray;
	
	public OrderTimeInForceFactory() {
		TIF[] tifValues = TIF.values();
		// Sized from TIF.values(), so the index stays in range while the loop walks the same
		// constants.
		orderTifArray = new OrderTif[tifValues.length];
		int i = 0;
		for(TIF tif : TIF.values()) {
			OrderTif orderTif = OrderTif.getOrderTif(tif);
			orderTifArray[i++] = orderTif;
			// Keyed by constant name rather than description, so valueOf takes the name while
			// toString produces the description.
			instances.put(tif.name(), orderTif);
		}
	}
	
	@Override
	public OrderTif[] values() {
		return orderTifArray;
	}

	@Override
	public Object valueOf(String str) {
		return instances.get(str);
	}

	@Override
	public String toString(Object t) {
		// The cast assumes the value is an OrderTif.
		OrderTif orderTif = (OrderTif)t;
		return orderTif.getDescription();
	}

}
