package com.norvidor.client.tuning;

/**
 * A named, typed parameter of a Strategy. Parameters sort by name, so a strategy always lists them
 * in the same order.
 */
public class Parameter implements Comparable<Parameter> {

	private final String name;
	private final Class<?> type;

	public Parameter(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public Class<?> getType() {
		return type;
	}

	@Override
	public int compareTo(Parameter o) {
		return name.compareTo(o.name);
	}

	@Override
	public String toString() {
		return name + "(" + type.getSimpleName() + ")";
	}
}
