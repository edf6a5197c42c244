package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Represents the 'does not equal' relation legal on Time, TimeDate and Date types
 *
 */
public class TimeDoesNotEqual extends TimeRelation {

	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
		// Empty operands never match; compare would report an empty String operand as equal.
		if( op.toString().isEmpty() ) return false;
		return compare(def, op, ops) != 0;
	}
}
