/*
 * Wraps another cell renderer and overrides the colors and font of the component it returns.
 * Selected cells take the table's selection colors. Other cells take the foreground and background
 * stored in the model's BlotterCell.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.gui.ui.comp.view.FontSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BlotterTableCellRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;

	BlotterTableCellRenderer(TableCellRenderer anotherRenderer) {
		delegate = anotherRenderer;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		Color bgrd = null;
		Color fgrd = null;
		Font font = null;

		if (isSelected) {
			fgrd = table.getSelectionForeground();
			bgrd = table.getSelectionBackground();
		} else {
			// The row sorter can reorder rows, so view indices are converted to model indices
			// before the cell is read; otherwise a sorted table would show another row's colors.
			int mcol = table.convertColumnIndexToModel(column);
			int mrow = table.convertRowIndexToModel(row);

			BlotterTableModel tableModel = (BlotterTableModel) table.getModel();
			BlotterCell cell = (BlotterCell) tableModel.getValueAt(mrow, mcol);
			fgrd = cell.fg;
			bgrd = cell.bg;

			font = FontSettings.PLAIN_FONT;
		}
		Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		c.setBackground(bgrd);
		c.setForeground(fgrd);
		// For selected cells font is still null here, so it is passed as null rather than as the
		// plain font.
		c.setFont(font);
		return c;
	}
}
