package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.factories.ValuesFactory;

/**
 * Definition of a filterable property: its name, the kind of property (which decides the legal
 * relations), the Java type of its values and, optionally, the factory of its selectable values.
 */
public class PropertyDef {

	private final ColumnId name;
	private final PropertyType type;
	private final Class<?> realType;
	private final ValuesFactory valuesFactory;

	public PropertyDef(ColumnId name, PropertyType type, Class<?> realType, ValuesFactory valuesFactory) {
		this.name = name;
		this.type = type;
		this.realType = realType;
		this.valuesFactory = valuesFactory;
	}

	public ColumnId getName() {
		return name;
	}

	public PropertyType getType() {
		return type;
	}

	public Class<?> getRealType() {
		return realType;
	}

	/**
	 * Null when the property has no predefined values.
	 */
	public ValuesFactory getValuesFactory() {
		return valuesFactory;
	}

	@Override
	public String toString() {
		return String.valueOf(name);
	}
}
