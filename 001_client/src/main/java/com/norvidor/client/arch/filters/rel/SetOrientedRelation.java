/*
 * Supplies equality for set relations, first converting String values of Other-typed properties
 * through the values factory.
 */
package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyType;

public abstract class SetOrientedRelation extends Relation {

	protected boolean equals(PropertyDef def,Object op, Object op2) {
		if( def.getType() == PropertyType.Other &&
				def.getRealType() == String.class &&
				def.getValuesFactory() != null ) {
			
			op = def.getValuesFactory().valueOf(op.toString());
			
		}
		// A null converted value matches only a null argument.
		return op == null ? op2 == null : op.equals(op2);
	}
}
