/*
 * Table model for the depth view, backed by a list of Row objects and a map from ColumnId to
 * header text. The row count is the list size, the column count is the map size, and each cell is
 * the PDCell that the Row holds at that column index. Setters and cell accessors call
 * SwingTools.checkEDT first. Replacing the data, or changing the aggregation flag, fires a
 * structure change.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import com.norvidor.client.gui.util.SwingTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductDepthTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1388917521235362651L;

	private static final Log log = LogFactory.getLog(ProductDepthTableModel.class);

	private List<Row> dataList;
	private Map<ColumnId, String> columnIdentifiers;

	private boolean aggregatedBook;

	public ProductDepthTableModel(Map<ColumnId, String> names, boolean aggregatedBook) {
		this.aggregatedBook = aggregatedBook;
		// Titles are set before the header dump because getColumnCount reads the map and would
		// fail on null.
		setColumnsTitle(names);
		initializeDataList();
		testGetColumnName();
	}

	// logs the column names when debug is enabled
	private void testGetColumnName() {
		if (log.isDebugEnabled()) {
			String header = "PD Col names : ";
			for (int i = 0; i < getColumnCount(); i++) {
				header = header + getColumnName(i) + ", ";
			}
			log.debug(header);
		}
	}

	public void setDataList(List<Row> dataList) {
		SwingTools.checkEDT(log);
		this.dataList = dataList;
		// The caller's list is stored by reference and not copied, so later changes to it are seen
		// without a further event.
		fireTableStructureChanged();
	}

	public void initializeDataList() {
		SwingTools.checkEDT(log);
		// Unlike setDataList, this fires no event.
		this.dataList = new ArrayList<Row>();
	}

	public void setColumnsTitle(Map<ColumnId, String> newNames) {
		SwingTools.checkEDT(log);
		// Changing titles alone fires no event. updateTitlesAndAggregatedBook fires one only when
		// the aggregation flag also changes.
		this.columnIdentifiers = newNames;
	}

	@Override
	public int getRowCount() {
		return this.dataList.size();
	}

	@Override
	public int getColumnCount() {
		return this.columnIdentifiers.size();
	}

	@Override
	public String getColumnName(int colIndex) {
		String colName = null;
		if (colIndex < this.columnIdentifiers.size()) {
			// The index maps to ColumnId in declaration order, so with three titles, index 2 looks
			// up Price. An index at or past the map size, or an id missing from the map, falls
			// back to AbstractTableModel's default name.
			ColumnId colId = ColumnId.values()[colIndex];
			colName = columnIdentifiers.get(colId);
		}
		return colName == null ? super.getColumnName(colIndex) : colName;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int column) {
		SwingTools.checkEDT(log);
		PDCell result = null;
		try {
			Row rowObj = getRowAt(row);
			// A row index past the list, or a column past the row's cells, throws
			// IndexOutOfBoundsException; it is swallowed and null is returned.
			result = rowObj != null ? rowObj.getValueAt(column) : null;
		} catch (IndexOutOfBoundsException e) {
			if (log.isDebugEnabled()) {
				log.error("", e);
			}
		}
		return result;
	}

	public Row getRowAt(int row) {
		SwingTools.checkEDT(log);
		return this.dataList.get(row);
	}

	public void setAggregatedBook(boolean aggregatedBook) {
		SwingTools.checkEDT(log);
		if (this.aggregatedBook != aggregatedBook) {
			this.aggregatedBook = aggregatedBook;
			fireTableStructureChanged();
		}
	}

	public void updateTitlesAndAggregatedBook(Map<ColumnId, String> columnNames, boolean aggregatedBook) {
		SwingTools.checkEDT(log);
		setColumnsTitle(columnNames);
		setAggregatedBook(aggregatedBook);
	}

	public Map<ColumnId, String> getColumnIdentifiers() {
		return columnIdentifiers;
	}

}
