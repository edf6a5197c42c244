package com.norvidor.client.gui.ui.mainview.workspace.views.log.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints each log cell with the colors carried by its LogCellElement, or with the table's
 * selection colors when the row is selected.
 */
public class LogRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// a selected row keeps the selection colors super set
		if (!isSelected && value instanceof LogCellElement) {
			LogCellElement cell = (LogCellElement) value;
			c.setForeground(cell.getColorFg());
			c.setBackground(cell.getColorBg());
		}
		return c;
	}
}
