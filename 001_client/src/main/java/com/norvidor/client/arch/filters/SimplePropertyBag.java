/*
 * Holds property values keyed by column id in a HashMap, filled through setValue and read through
 * getValue and keySet.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimplePropertyBag implements PropertyBag {

	private Map<ColumnId, Object> values = new HashMap<ColumnId, Object>();
	
	@Override
	public Object getValue(ColumnId name) {
		// Null when the column was never set or was set to null.
		return values.get(name);
	}

	@Override
	public Set<ColumnId> keySet() {
		// Returns the map's live key view, so later setValue calls show up in it.
		return values.keySet();
	}
	
	public void setValue(ColumnId name , Object value) {
		values.put(name, value);
	}

	@Override
	public String toString() {
		return "SimplePropertyBag [values=" + values + "]";
	}

}
