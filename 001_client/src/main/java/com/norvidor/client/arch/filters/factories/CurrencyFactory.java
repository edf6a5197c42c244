/*
 * Offers a fixed set of three currency codes as filter values and passes strings through unchanged
 * in both directions.
 */
package com.norvidor.client.arch.filters.factories;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CurrencyFactory extends ValuesFactory {

	private final Set<String> currencies = new HashSet<String>();
	
	public CurrencyFactory() {
		currencies.addAll(Arrays.asList("ARS", "USD", "EUR"));
	}
	
	@Override
	public Object[] values() {
		// A HashSet has no defined order, so the array order is neither alphabetical nor insertion
		// order.
		return currencies.toArray(new String[0]);
	}

	@Override
	public String valueOf(String str) {
		return str;
	}

	@Override
	public String toString(Object t) {
		return t.toString();
	}
	
}
