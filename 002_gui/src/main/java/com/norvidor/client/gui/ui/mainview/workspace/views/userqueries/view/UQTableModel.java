/*
 * Table model for a user query result. The column count comes from the query type's column list,
 * and rows are lists of strings that are appended one at a time or cleared all at once, each
 * firing the matching change event. Column names are read back from the view's header, so setTable
 * must be called before the table asks for them.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UQTableModel extends AbstractTableModel{
    private static final long serialVersionUID = 2464377319707016638L;
    private static final Log log = LogFactory.getLog(UQTableModel.class);

    private final QueryType queryType;
    private List<List<String>> rows = new ArrayList<>();
    private JTable table;
    
    public UQTableModel(QueryType query) {
        this.queryType = query;
    }
    
    public void setTable(JTable table) {
		this.table = table;
	}

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return queryType.getNumCols();
    }
    
    @Override
    public String getColumnName(int mcol) {
    	// The header is looked up by view position, so the model index is converted first; after a
    	// column move, model column 0 may sit at view position 2.
    	int col = table.convertColumnIndexToView(mcol);
        return table.getColumnModel().getColumn(col).getHeaderValue().toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex).get(columnIndex);
    }

    public void addRow(List<String> row) {
        rows.add(row);
        super.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void clear() {
        log.info("clearing table for query type "+queryType);
        rows.clear();
        super.fireTableDataChanged();
    }
}
