/*
 * Backs a Swing table of RuleRow objects, with one column per RuleTableProp constant. Each add,
 * remove, clear or cell change fires the matching table event so the view repaints.
 */
package com.norvidor.client.gui.preferences;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleTableModel extends AbstractTableModel {

    private static final Log log = LogFactory.getLog(RuleTableModel.class);

    private List<RuleRow> rows = new ArrayList<RuleRow>();

    public void addRow(RuleRow row) {
        rows.add(row);
        // The new row is always last, so the event covers only index size()-1; after the first add
        // that is 0.
        fireTableRowsInserted(rows.size()-1, rows.size()-1);
    }

    public void removeRow(int index) {
        // Remove first and fire after, so listeners see the list already shortened.
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public void clear()
    {
        rows.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return RuleTableProp.values().length;
    }

    /**
     * The column index is turned into a RuleTableProp through values(), so column order is the
     * enum's declaration order.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        RuleRow row = rows.get(rowIndex);
        return row.getValue(RuleTableProp.values()[columnIndex]);
    }

    public RuleRow getRowAt(int rowIndex) {
        return rows.get(rowIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        RuleRow row = rows.get(rowIndex);
        row.setValue(RuleTableProp.values()[columnIndex], aValue);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public String getColumnName(int column) {
        RuleTableProp prop = RuleTableProp.values()[column];
        return prop.displayName;
    }

    /**
     * Reporting Boolean for ACCEPT_GIVEUP makes JTable draw and edit that column as a checkbox;
     * every other column is text.
     */
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == RuleTableProp.ACCEPT_GIVEUP.ordinal() ? Boolean.class : String.class;
    }

    /**
     * Only the ACCEPT_GIVEUP cell can be edited, so setValueAt from the view only changes that
     * flag.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == RuleTableProp.ACCEPT_GIVEUP.ordinal();
    }

}
