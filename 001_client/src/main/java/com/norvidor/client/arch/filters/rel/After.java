package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Relation is legal on TimeDate and Time types
 * 
 * 
 */
public class After extends TimeRelation {

	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
		if( op.toString().isEmpty() ) return false;
		// Inclusive: an operand equal to the argument also counts as after.
		return compare(def, op, ops) >= 0;
	}
}
