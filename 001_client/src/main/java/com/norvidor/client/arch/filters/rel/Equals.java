package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Represents the 'Equals' relation.
 * 
 * Is legal on {@link PropertyType#Numeric} properties.
 * 
 * 
 */
public class Equals extends NumericRelation {
	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
		// Empty operands are rejected here, because compare reports them as equal.
		if( op.toString().isEmpty() ) return false;
		return compare(def, op, ops) == 0;
	}
}
