/*
 * Offers the names of the logged operations, leaving out UNRECOGNIZED, as filter values sorted
 * alphabetically once at construction. The values are plain strings, so valueOf and toString pass
 * them through.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoggedOperationValuesFactory extends ValuesFactory {

	private final Object[] values;

	public LoggedOperationValuesFactory() {
		LoggedOperation[] ops = LoggedOperation.values();
		List<Object> operations = new ArrayList<Object>(ops.length); 
		for(LoggedOperation op : ops) {
			// UNRECOGNIZED is left out of the offered choices.
			if(op!=LoggedOperation.UNRECOGNIZED) {
				operations.add(op.toString());
			}
		}
		values = operations.toArray();
		// Strings sort in natural order, so the list is alphabetical by each operation's toString.
		Arrays.sort(values);
	}
	
	@Override
	public Object[] values() {
		return values;
	}

	@Override
	public Object valueOf(String str) {
		return str;
	}

	@Override
	public String toString(Object value) {
		return super.toString(value);
	}
}
