package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default renderer that never draws the focus border, so the focused cell looks like the rest of
 * the row.
 */
public class NoBorderDefaultRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
		((JComponent) c).setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		return c;
	}
}
