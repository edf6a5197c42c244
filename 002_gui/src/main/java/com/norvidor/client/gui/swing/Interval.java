/*
 * Immutable range that pairs a lower and an upper integer bound with an attached value of type T.
 */
package com.norvidor.client.gui.swing;

public class Interval<T>{
	public final int min;
	public final int max;
	public final T prop;
	public Interval(int min,int max, T prop) {
		super();
		this.min = min;
		this.max = max;
		this.prop = prop;
	}
	@Override
	public String toString() {
		return "Interval [min=" + min + ", max=" + max + ", prop=" + prop + "]";
	}
}
