/*
 * Numeric relation true when the parsed value is strictly below its single argument; empty values
 * never match.
 */
package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * Represents the 'less than' relation
 * 
 */
public class LessThan extends NumericRelation {
    @Override
    public boolean eval(PropertyDef def, Object op, Object... ops) {
        if( op.toString().isEmpty() ) return false;
        return compare(def, op, ops) < 0;
    }
}
