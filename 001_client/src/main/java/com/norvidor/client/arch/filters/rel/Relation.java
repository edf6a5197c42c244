package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * A relation a filter applies between a property value and the filter arguments. Relations have
 * no state: two relations of the same class are equal, and toString() is the simple class name,
 * which is the name stored in filter templates (RelationFactory.valueOf reads it back) and the
 * "rel" value sent to the trade report web service.
 */
public abstract class Relation {

	/**
	 * @param def definition of the property the value belongs to
	 * @param op  the property value
	 * @param ops the filter arguments
	 */
	public abstract boolean eval(PropertyDef def, Object op, Object... ops);

	public boolean requiresArgs() {
		return true;
	}

	/**
	 * Returns null when the arguments are valid, otherwise a hint on the expected form.
	 */
	public String validateArg(PropertyDef def, Object... ops) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
