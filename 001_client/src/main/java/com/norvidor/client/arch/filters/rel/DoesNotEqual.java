package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Represents the 'does not equal' relation
 * 
 * Is legal on {@link PropertyType#Numeric} properties.
 *
 */
public class DoesNotEqual extends NumericRelation {
	@Override
	public boolean eval(PropertyDef def,Object op, Object... ops) {
		// An empty operand never matches, even though it differs from the argument.
		if( op.toString().isEmpty() ) return false;
		return compare(def, op, ops) != 0;
	}
}
