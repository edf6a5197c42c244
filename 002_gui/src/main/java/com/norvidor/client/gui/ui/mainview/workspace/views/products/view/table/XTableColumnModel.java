package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that can hide and show columns. Hidden columns are kept (in their order) and put
 * back near their former place when shown again. The plain TableColumnModel methods see only the
 * visible columns; the methods with an onlyVisible flag can also see the hidden ones.
 */
public class XTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	/** Every column, visible or not, in order. */
	private final List<TableColumn> allColumns = new ArrayList<TableColumn>();

	public void setColumnVisible(TableColumn column, boolean visible) {
		if (!visible) {
			super.removeColumn(column);
			return;
		}
		int noVisibleColumns = tableColumns.size();
		int noInvisibleColumns = allColumns.size();
		int visibleIndex = 0;
		for (int invisibleIndex = 0; invisibleIndex < noInvisibleColumns; ++invisibleIndex) {
			TableColumn visibleColumn = (visibleIndex < noVisibleColumns ? tableColumns.get(visibleIndex) : null);
			TableColumn testColumn = allColumns.get(invisibleIndex);
			if (testColumn == column) {
				if (visibleColumn != column) {
					super.addColumn(column);
					super.moveColumn(tableColumns.size() - 1, visibleIndex);
				}
				return;
			}
			if (testColumn == visibleColumn) {
				++visibleIndex;
			}
		}
	}

	@Override
	public void addColumn(TableColumn column) {
		allColumns.add(column);
		super.addColumn(column);
	}

	@Override
	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}

	@Override
	public void moveColumn(int oldIndex, int newIndex) {
		if (oldIndex < 0 || oldIndex >= getColumnCount() || newIndex < 0 || newIndex >= getColumnCount()) {
			throw new IllegalArgumentException("moveColumn() - Index out of range");
		}
		TableColumn fromColumn = tableColumns.get(oldIndex);
		TableColumn toColumn = tableColumns.get(newIndex);
		int allColumnsOldIndex = allColumns.indexOf(fromColumn);
		int allColumnsNewIndex = allColumns.indexOf(toColumn);
		if (oldIndex != newIndex) {
			allColumns.remove(allColumnsOldIndex);
			allColumns.add(allColumnsNewIndex, fromColumn);
		}
		super.moveColumn(oldIndex, newIndex);
	}

	public int getColumnCount(boolean onlyVisible) {
		return onlyVisible ? tableColumns.size() : allColumns.size();
	}

	public Iterator<TableColumn> getColumns(boolean onlyVisible) {
		return onlyVisible ? tableColumns.iterator() : allColumns.iterator();
	}

	public TableColumn getColumn(int columnIndex, boolean onlyVisible) {
		return onlyVisible ? tableColumns.get(columnIndex) : allColumns.get(columnIndex);
	}
}
