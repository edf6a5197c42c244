/*
 * Wraps another renderer and, once it has prepared the component, gives it the table font in bold
 * or plain. The supplier is asked on every cell, so a change in its answer shows at the next
 * repaint.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import java.awt.Component;
import java.awt.Font;
import java.util.function.BooleanSupplier;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Outermost renderer: sets the table font, bold or plain as the supplier tells at each render.
 */
public class FontRenderer implements TableCellRenderer {

	private final TableCellRenderer delegate;
	private final BooleanSupplier bold;

	public FontRenderer(TableCellRenderer delegate, BooleanSupplier bold) {
		this.delegate = delegate;
		this.bold = bold;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// This runs after the delegate, so any font the delegate set is replaced; deriveFont with
		// a style keeps the family and size.
		c.setFont(table.getFont().deriveFont(bold.getAsBoolean() ? Font.BOLD : Font.PLAIN));
		return c;
	}
}
