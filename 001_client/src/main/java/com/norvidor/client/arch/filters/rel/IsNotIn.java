/*
 * Set relation that matches when the value equals none of the arguments; a null value is still
 * rejected.
 */
package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Is legal on Set Oriented properties
 * 
 */
public class IsNotIn extends SetOrientedRelation {
	@Override
	public boolean eval(PropertyDef def, Object op, Object... ops) {
	
		if( op == null ) return false ;
	
		for ( Object current : ops) {
			if( equals(def, op, current) ) return false;
		}
		return true;
	}

}
