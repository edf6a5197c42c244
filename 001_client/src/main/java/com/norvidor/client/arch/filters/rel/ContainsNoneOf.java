package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Is legal on set oriented properties
 * 
 * Note, this does a "contains" operation, so it's not really using the equals method of the custom type
 * of the property.
 * 
 * 
 */
public class ContainsNoneOf extends Relation {
	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
	
		// A missing value contains nothing, so it passes; any substring hit rejects it.
		if( op == null ) return true ;
	
		for ( Object current : ops) {
			if( op.toString().contains( current.toString())) return false;
		}
		return true;
	}

}
