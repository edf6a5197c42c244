/*
 * Table column contract; any enum already meets name and ordinal, adding only isActive.
 */
package com.norvidor.client.arch.common;

public interface ColumnId {

    String name();

    int ordinal();

    boolean isActive();
}
