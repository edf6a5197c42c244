/*
 * Lists the private blotter columns in display order, each with the class of its values, and
 * exposes those classes by index through one shared ColTypes.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.util.ColTypes;

public enum PrivateBlotterTableProp implements ColumnId {

    TIME,
    SEGMENT,
    CONTRACT,
    OPERATION_TYPE,
    /**
     * Quantity and price columns carry Size and Price types; constants without an argument default
     * to String through the no-argument constructor.
     */
    QUANTITY(Size.class),
    PRICE(Price.class),
    STOP_PRICE(Price.class),
    ICEBERG,
    BUY_ACCOUNT,
    SELL_ACCOUNT,
    SERVER_ORDER_ID,
    BUSINESS_ID,
    CONTRA_BROKER,
    ITEM_DETAIL;

    private final Class<?> colType;

    @Override
    public boolean isActive() {
        return true;
    }

    PrivateBlotterTableProp(Class<?> colType) {
        this.colType = colType;

    }

    PrivateBlotterTableProp() {
        this(String.class);
    }

    private static final ColTypes colTypes = new ColTypes() {

        @Override
        public Class<?> getType(int j) {
            // j is a column ordinal, so index 4 gives Size.class.
            return values()[j].colType;
        }
    };

    public static ColTypes getColTypes() {
        return colTypes;
    }

}
