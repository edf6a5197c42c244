package com.norvidor.client.gui.ui.comp.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lets the user hide and show the columns of a table through a popup on its header. It keeps every
 * column, hidden ones included, in view order, so hidden columns come back at their place.
 */
public class TableColumnManager implements TableColumnModelListener {

	private final JTable table;
	private final TableColumnModel tcm;
	private final List<TableColumn> allColumns = new ArrayList<TableColumn>();
	private final Set<TableColumn> hidden = new HashSet<TableColumn>();
	/**
	 * Set while this manager itself removes or moves a column.
	 */
	private boolean changing = false;

	public TableColumnManager(JTable table) {
		this.table = table;
		this.tcm = table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			allColumns.add(tcm.getColumn(i));
		}
		tcm.addColumnModelListener(this);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});
	}

	public int getAllColumnsCount() {
		return allColumns.size();
	}

	public TableColumn getAllColumnsAt(int pos) {
		return allColumns.get(pos);
	}

	public boolean isColumnHidden(int modelIndex) {
		for (TableColumn c : hidden) {
			if (c.getModelIndex() == modelIndex) {
				return true;
			}
		}
		return false;
	}

	private boolean isVisible(TableColumn column) {
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			if (tcm.getColumn(i) == column) {
				return true;
			}
		}
		return false;
	}

	public void hideColumn(TableColumn column) {
		// the last visible column stays
		if (tcm.getColumnCount() == 1 || !isVisible(column)) {
			return;
		}
		changing = true;
		try {
			tcm.removeColumn(column);
			hidden.add(column);
		}
		finally {
			changing = false;
		}
	}

	private void showColumn(TableColumn column) {
		if (!hidden.remove(column)) {
			return;
		}
		// visible columns placed before it in the full order give its view position
		int position = 0;
		for (TableColumn c : allColumns) {
			if (c == column) {
				break;
			}
			if (isVisible(c)) {
				position++;
			}
		}
		changing = true;
		try {
			tcm.addColumn(column);
			tcm.moveColumn(tcm.getColumnCount() - 1, position);
		}
		finally {
			changing = false;
		}
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		JPopupMenu popup = new JPopupMenu();
		for (final TableColumn column : allColumns) {
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(column.getHeaderValue()),
					!hidden.contains(column));
			item.addActionListener(ev -> {
				if (item.isSelected()) {
					showColumn(column);
				}
				else {
					hideColumn(column);
				}
			});
			popup.add(item);
		}
		popup.show(table.getTableHeader(), e.getX(), e.getY());
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
		TableColumn column = tcm.getColumn(e.getToIndex());
		if (!allColumns.contains(column)) {
			allColumns.add(column);
		}
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		if (changing) {
			return;
		}
		// a column the table dropped itself (a new model, for instance) is no longer managed;
		// once the table has dropped every visible column, the hidden ones go as well
		if (tcm.getColumnCount() == 0) {
			hidden.clear();
		}
		for (int i = allColumns.size() - 1; i >= 0; i--) {
			TableColumn c = allColumns.get(i);
			if (!hidden.contains(c) && !isVisible(c)) {
				allColumns.remove(i);
			}
		}
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		if (changing || e.getFromIndex() == e.getToIndex()) {
			return;
		}
		// keep the full order in step: put the moved column right after its new left neighbour
		TableColumn column = tcm.getColumn(e.getToIndex());
		allColumns.remove(column);
		if (e.getToIndex() == 0) {
			allColumns.add(0, column);
		}
		else {
			TableColumn left = tcm.getColumn(e.getToIndex() - 1);
			allColumns.add(allColumns.indexOf(left) + 1, column);
		}
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}
}
