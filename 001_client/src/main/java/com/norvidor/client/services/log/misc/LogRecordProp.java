/*
 * Defines the columns of the operation log table in display order, each carrying the Java class of
 * its values; getColTypes exposes those classes by column index.
 */
package com.norvidor.client.services.log.misc;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.util.ColTypes;

public enum LogRecordProp implements ColumnId {
    TIME,
    SEGMENT,
    CONTRACT,
    OPERATION_TYPE,
    OPERATION_DETAIL (Price.class),
    STOP_PRICE,
    ICEBERG (Size.class),
    ACCOUNTS,
    SERVER_ORDER_ID,
    BUSINESS_ID,
    OPERATION_RESULT,
    REASON;

    /**
     * Class of the column's values; the no-argument constructor sets String, so only
     * OPERATION_DETAIL (Price) and ICEBERG (Size) differ.
     */
    private final Class<?> colType;

    private LogRecordProp(final Class<?> colType) {
        this.colType = colType;
    }

    private LogRecordProp() {
        this(String.class);
    }

    /**
     * The index is the constant's ordinal, so reordering constants reorders the column types:
     * index 4 gives OPERATION_DETAIL and Price.class, and an index outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ColTypes getColTypes() {
        return new ColTypes() {
            @Override
            public Class<?> getType(final int index) {
                return LogRecordProp.values()[index].colType;
            }
        };
    }

    /**
     * Every column reports itself as active.
     */
    @Override
    public boolean isActive() {
        return true;
    }
}
