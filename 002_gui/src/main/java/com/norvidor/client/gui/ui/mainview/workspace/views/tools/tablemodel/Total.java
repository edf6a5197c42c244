/*
 * Builds the summary row at the foot of an allocation table, taking its flags, order and figures
 * from a parent MainOperation. The constructor blanks every column and writes the localized total
 * label into the PRICE column. The QUANTITY column shows an "allocated / order size" text that is
 * held in a cached cell, so updateSizeCell must be called again whenever the parent's quantities
 * change. getCellAt routes each column to that cell, the label or an empty cell of a matching
 * type, and the overallocation check defers to the parent.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.math.BigDecimal;

public class Total extends ToAllocateTableRow {

    private final String message;

    private final MainOperation parent;
    /**
     * Holds the quantity text from the last updateSizeCell call; setValue on QUANTITY has no
     * effect on what getCellAt returns.
     */
    private StringCell sizeCell;
    private StringCell emptyStringCell;
    private BooleanCell emptyBooleanCell;
    private BDWrapperCell emptyBDWrapperCell;

    public Total(MainOperation parent) {
        super(parent.isAllocation(), parent.getToAllocateOrder());

        message = Lang.instance().getLocalString(I18N.AbstractAllocationDialog_totalQty);
        // The same placeholder instances are returned for every blank column, so no cell is
        // created per lookup.
        emptyStringCell = new StringCell("");
        emptyBooleanCell = new BooleanCell(null);
        emptyBDWrapperCell = new BDWrapperCell(null);

        // parent must be assigned before updateSizeCell runs at the end of the constructor,
        // because that method reads it.
        this.parent = parent;

        setValue(ToAllocateTableProp.CONTRACT, (String) null);
        setValue(ToAllocateTableProp.TO_SET, (Boolean) null);
        setValue(ToAllocateTableProp.OPERATION, (String) null);
        setValue(ToAllocateTableProp.TYPE, (String) null);
        setValue(ToAllocateTableProp.ORIGIN, (String) null);
        setValue(ToAllocateTableProp.TIME, (String) null);
        // The total label takes the PRICE column, the only column besides QUANTITY that getCellAt
        // does not blank.
        setValue(ToAllocateTableProp.PRICE, message);
        setValue(ToAllocateTableProp.QUANTITY, (BDWrapper) null);
        setValue(ToAllocateTableProp.ACCOUNT, (String) null);
        setValue(ToAllocateTableProp.TARGET_ACCOUNT, (String) null);
        setValue(ToAllocateTableProp.INCLUDE, (Boolean) null);

        updateSizeCell();
    }

    /**
     * A plain cast, so passing a row that is not a Total throws ClassCastException.
     */
    public static Total toTotal(ToAllocateTableRow row) {
        return (Total) row;
    }

    public void updateSizeCell() {
        BigDecimal detailedQty = parent.getTotalQuantity();
        // For a detailed total of 30 against an order of size 100 this gives "30 / 100", with the
        // first number formatted through BDWrapper's text.
        String str = "" + new BDWrapper(detailedQty) + " / " + parent.getToAllocateOrder().getSize();
        sizeCell = new StringCell(str);
    }

    public MainOperation getParent() {
        return parent;
    }

    @Override
    public Cell getCellAt(ToAllocateTableProp prop) {
        if (prop == ToAllocateTableProp.QUANTITY) {
            return sizeCell;
        } else if (prop == ToAllocateTableProp.PRICE) {
            return super.getCellAt(ToAllocateTableProp.PRICE);
        } else if (prop.getPropertyClass() == Boolean.class) {
            return emptyBooleanCell;
        } else if (prop.getPropertyClass() == BDWrapper.class) {
            return emptyBDWrapperCell;
        } else {
            return emptyStringCell;
        }
    }

    @Override
    public boolean isOverallocated() {
        return getParent().isOverallocated();
    }

}
