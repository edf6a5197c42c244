/*
 * Cell editor for quantity cells of the to-allocate table. Values are kept as BDWrapper inside
 * BDWrapperCell. getTableCellEditorComponent records which row is being edited. stopCellEditing
 * uses that row to find the main operation and accepts a quantity only up to what is left to
 * allocate. Returning false keeps the editor open, as the Swing CellEditor contract requires.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.BDWrapperCell;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.Item;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.MainOperation;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableRow;
import com.norvidor.client.util.DebugTools;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BDWrapperEditor extends RTEditor {

    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(BDWrapperEditor.class);

    private ToAllocateTableRow tableRow;

    public BDWrapperEditor() {
        setSelect(true);
    }

    public BDWrapperEditor(RTField field) {
        super(field);
        setSelect(true);
    }

    @Override
    protected BigDecimal unwrapValue(Object value) {

        // The cell object is unwrapped to the plain BigDecimal the base editor works with. An
        // empty wrapper gives null.
        BDWrapperCell cell = (BDWrapperCell) value;
        BDWrapper wrapper = cell.value();

        return wrapper == null ? null : wrapper.getValue();
    }

    /**
     * an added value is to turn {@code bd} into a {@link BDWrapper} object.
     */
    @Override
    protected Object wrapValue(BigDecimal bd) {

        return bd == null ? null : new BDWrapper(bd);
    }

    @Override
    public boolean stopCellEditing() {
        // The base class validates number parsing first. An unparsable entry is rejected before
        // the quantity check runs.
        boolean validNumber = super.stopCellEditing();
        if (!validNumber) {
            return false;
        }

        MainOperation mo = null;

        // A main-operation row checks its own order. An item row checks against its parent
        // operation's order. Any other row type only logs a warning with a stack dump.
        if (tableRow instanceof MainOperation) {
            mo = (MainOperation) tableRow;
        } else if (tableRow instanceof Item) {
            mo = ((Item) tableRow).getParent();
        } else {
            DebugTools.stackDumpWarning(log, "cell being edited is from row type " + tableRow);
        }

        // Leaves quantity is the order size minus the total already allocated. For a size of 100
        // with 60 allocated, it is 40: 40 is accepted and 41 keeps the editor open.
        BDWrapper wrapper = (BDWrapper) getCellEditorValue();
        // Compare the value with the size of the order
        BigDecimal leavesQty = mo.getToAllocateOrder().getSize().getQty().subtract(mo.getTotalQuantity());

        // We allow the empty value and values up to the leaves quantity
        return wrapper == null || wrapper.getValue().compareTo(leavesQty) <= 0;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {

        ToAllocateTableModel model = (ToAllocateTableModel) table.getModel();

        // The row is captured here because stopCellEditing receives no row argument and needs it
        // to find the order.
        this.tableRow = model.getRowAt(row);

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
