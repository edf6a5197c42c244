/*
 * Base for sources of filter choices: subclasses supply values, and valueOf and toString convert
 * between a value and its text. By default valueOf returns the text unchanged and toString calls
 * the value's own toString. Helpers copy lists and collections into Object arrays, and two static
 * methods build fixed, sorted choice lists.
 */
package com.norvidor.client.arch.filters.factories;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ValuesFactory {
	
	public abstract Object[] values();
	
	public Object valueOf(String str) {
		return str;
	}
	
	public String toString(Object value) {
		// Throws NullPointerException when value is null.
		return value.toString();
	}
	
	protected Object[] listToObjectArray(List<?>list) {
		Object[]values = new Object[list.size()];
		for(int i = 0;i<list.size(); i++) {
			values[i] = list.get(i);
		}
		return values;
	}
	
	protected Object[] collectionToObjectArray(Collection<?>col) {
		Object[]values = new Object[col.size()];
		int i=0;
		for(Object obj : col) {
			// Follows the collection's iteration order.
			values[i++] = obj;
		}
		return values;
	}
	
	public static ValuesFactory newStringValuesFactory(String...strs) {
		return new ValuesFactory() {
			private final Object[] values = prepareValues(strs);
			@Override
			public Object[] values() {
				return values;
			}
			
			private final Object[] prepareValues(String...strs) {
				// Sorts the caller's array in place before copying it into an Object[]; for
				// example "b","a" gives ["a","b"].
				Arrays.sort(strs);
				return Arrays.copyOf(strs, strs.length, Object[].class);
			}
		};
	}
	
	public static ValuesFactory newObjectValuesFactory(Object...objs) {
		return new ValuesFactory() {
			private final Object[] values = prepareValues(objs);
			@Override
			public Object[] values() {
				return values;
			}
			
			private Object[] prepareValues(Object...objs) {
				// Sorts the caller's own array and keeps it, so the elements must be mutually
				// Comparable and later changes to that array show through.
				Arrays.sort(objs);
				return objs;
			}
		};
	}
}
