package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;

public abstract class NumericRelation extends Relation {
	/**
     * Compares numeric string operands after parsing them; other real types compare as equal.
     */
    public int compare(PropertyDef def, Object op, Object... ops) {
    	// Exactly one argument: op is the value and ops[0] the bound it is compared with.
    	if( ops.length != 1 ) {
    		throw new IllegalArgumentException(getClass().getSimpleName()+" must be invoked with 2 operands");
    	}
    	// Empty values compare as equal, and this happens before the type check, so they never
    	// throw.
    	if( op.toString().isEmpty() ) return 0;

    	if( def.getType() != PropertyType.Numeric ) {
    		throw new IllegalArgumentException("Relation "+getClass().getSimpleName()+" only allows property type " + PropertyType.Numeric);
    	}

    	if( def.getRealType() == String.class ) {
    		// numeric strings may contain k or m. that's why such values needs to be translated before evaluation. 
    		PriceSizeFormatter formatter = PriceSizeFormatter.instance();

    		BigDecimal bd1 = formatter.parse(op.toString()); 
    		BigDecimal bd2 = formatter.parse(ops[0].toString());
            return bd1.compareTo(bd2);
    	}
    	// Non-String real types are not compared, and every such pair counts as equal.
    	return 0;

    }	
}
