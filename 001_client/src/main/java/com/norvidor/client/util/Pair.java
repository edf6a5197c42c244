/*
 * Holds up to two values in fixed slots filled in order; get accepts only index 0 or 1 and returns
 * null for an unfilled slot, and add ignores values once both slots are taken.
 */
package com.norvidor.client.util;

public class Pair<T> {
	private final T[] data;
	private int size;

	public Pair(T... values) {
		data = (T[])new Object[2];
		size = 0;

		if (values.length > 2) {
			throw new IllegalArgumentException("Argument count must be in [0,2].");
		}

		for(T t : values) {
			data[size++] = t;
		}
	}
	public int getSize() {
		return size;
	}

	public T first() {
		return get(0);
	}

	public T second() {
		return get(1);
	}

	public T get(int index) {
		if ((index!=0) && (index!=1)) {
			throw new IllegalArgumentException("Index must be 0 or 1.");
		}

		return data[index];
	}

	public void add(T t) {
		if (size < 2) {
			data[size++] = t;
		}
	}
}
