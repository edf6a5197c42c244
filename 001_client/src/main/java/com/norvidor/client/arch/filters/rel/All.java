package com.norvidor.client.arch.filters.rel;

import com.norvidor.client.arch.filters.PropertyDef;

/**
 * An All relation to mark the "All" relationship pseudo relationship
 * 
 * 
 */
public class All extends Relation {

    @Override
    public boolean requiresArgs() {
        return false;
    }

    @Override
    public boolean eval(PropertyDef def, Object op, Object... ops) {
        // Matches every value, which is why no arguments are required or checked.
        return true;
    }
}
