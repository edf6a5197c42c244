/*
 * Holds the private blotter rows in a list, newest first, and serves each PBCell to a JTable whose
 * column model supplies the header names.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PBTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private List<PBRow> data = new ArrayList<PBRow>();
    private JTable table;

    public PBTableModel(JTable table) {
        super();
        this.table = table;
    }

    public List<PBRow> getData() {
        return data;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return PrivateBlotterTableProp.values().length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Returns the PBCell itself rather than a plain value.
        return data.get(rowIndex).getValueAt(columnIndex);
    }

    public PBRow getRow(int rowIndex) {
        return data.get(rowIndex);
    }

    public void addRow(PBRow row) {
        // Inserting at index 0 puts new rows on top; no table event is fired here.
        data.add(0, row);
    }

    /**
     * note that index will be a model index
     */
    public String getColumnName(int mcol) {
        // Header values live in the table's column model, which is in view order, so the model
        // index is converted to a view index first.
        int col = this.table.convertColumnIndexToView(mcol);
        return this.table.getColumnModel().getColumn(col).getHeaderValue().toString();
    }

    public PBRow getRowAt(int rowIndex) {
        return data.get(rowIndex);
    }
}
