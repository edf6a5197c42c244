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
public class ContainsAnyOf extends Relation {
	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
		if( op == null ) return false ;
	
		for ( Object current : ops) {
			// Substring test on string forms, so "ab" matches argument "b"; an empty argument
			// matches anything.
			if( op.toString().contains( current.toString())) return true;
		}
		return false;
	}

}
