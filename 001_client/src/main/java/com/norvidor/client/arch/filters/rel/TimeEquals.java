package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Represents the 'Equals' relation legal on TimeDate and Time types
 * 
 * 
 */
public class TimeEquals extends TimeRelation {

	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
		// Reject empty operands first, because compare reports an empty String operand as equal.
		if( op.toString().isEmpty() ) return false;
		return compare(def, op, ops) == 0;
	}
}
