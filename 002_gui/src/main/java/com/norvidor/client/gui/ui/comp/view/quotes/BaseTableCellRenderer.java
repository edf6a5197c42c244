package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Colors each cell from a ColorProvider by model row and column. Subclasses format the cell text.
 */
public abstract class BaseTableCellRenderer extends DefaultTableCellRenderer {

	private static final Log log = LogFactory.getLog(BaseTableCellRenderer.class);

	private ColorProvider provider;

	BaseTableCellRenderer(ColorProvider provider) {
		this.provider = provider;
	}

	/**
	 * Implements the method defined by TableCellRenderer
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		
		Component renderer = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, col);

		Color bgrd = null;
		Color fgrd = null;

		int mcol = -1;
		int mrow = -1;

		// Fix the row and cell indices to match
		// the position in the model
		mcol = table.convertColumnIndexToModel(col);
		mrow = table.convertRowIndexToModel(row);

		// Set the colors
		if (isSelected) {
			fgrd = table.getSelectionForeground();
			bgrd = table.getSelectionBackground();
		} else {

			// The provider is indexed in model coordinates because sorting and filtering change
			// view indices.
			ColorPair colorPair = provider.getColorPair(mrow, mcol);
			fgrd = colorPair.frontColor;
			bgrd = colorPair.backColor;
		}

		renderer.setBackground(bgrd);
		renderer.setForeground(fgrd);

		// Now format the text of the cell; a null value stays blank
		if (value != null) {
			formatValue(mcol, value);
		}

		return this;
	}

	/**
	 * Format specific column data.
	 */
	protected abstract void formatValue(int col, Object value);

}
