/*
 * Colors depth table cells by letting another renderer build the component and then overriding its
 * colors. Selected cells take the table's selection colors, and others take the provider's plain
 * foreground and background.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BottomDepthRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private DepthColorProviderImpl provider;

	BottomDepthRenderer(TableCellRenderer anotherRenderer, DepthColorProvider provider) {
		this.delegate = anotherRenderer;
		// The provider must be a DepthColorProviderImpl; any other implementation makes this cast
		// throw ClassCastException.
		this.provider = ((DepthColorProviderImpl) provider);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color bgrd = null;
		Color fgrd = null;

		if (isSelected) {
			fgrd = table.getSelectionForeground();
			bgrd = table.getSelectionBackground();
		} else {
			bgrd = this.provider.getBackground(row, column);
			fgrd = this.provider.getForeground(row, column);
		}

		Component c = this.delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		c.setBackground(bgrd);
		c.setForeground(fgrd);

		// keep the cell's colors in line with the rendered ones (selection included)
		PDCell cell = (PDCell) value;
		// The value must be a PDCell or null; with null, storing the colors is skipped.
		if (cell != null) {
			cell.setFg(fgrd);
			cell.setBg(bgrd);
		}
		return c;
	}
}
