/*
 * Time relation that holds when the value is at or before its argument; empty values never match.
 */
package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

public class Before extends TimeRelation {

    @Override
    public boolean eval(PropertyDef def, Object op, Object... ops) {
        if( op.toString().isEmpty() ) return false;
        return compare(def, op, ops) <= 0;
    }
}
