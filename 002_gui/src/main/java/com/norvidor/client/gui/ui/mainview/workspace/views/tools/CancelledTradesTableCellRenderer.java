/*
 * Cell renderer for the cancelled-trades table. A delegate renderer, or this
 * DefaultTableCellRenderer when none is given, produces the component, and then its colours are
 * set. Selected cells take the table's selection colours. Other cells take the ColorProvider's
 * pair for the cell's model row and column. Whatever colours the delegate chose are always
 * overwritten.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CancelledTradesTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(CancelledTradesTableCellRenderer.class);

	private ColorProvider provider;
	private TableCellRenderer delegate;

	public CancelledTradesTableCellRenderer(ColorProvider provider) {
		this.provider = provider;
	}

	public CancelledTradesTableCellRenderer(TableCellRenderer delegate, ColorProvider provider) {
		this.provider = provider;
		this.delegate = delegate;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int col) {

		// A null value is rendered and coloured like any other value, through the delegate when
		// given.
		if (value == null) {
			if (log.isDebugEnabled()) {
				log.debug("rendering null value");
			}
		}

		// With the single-argument constructor the delegate is null, so the superclass renders the
		// value.
		Component renderer = delegate != null ? delegate.getTableCellRendererComponent(table,
				value,
				isSelected,
				hasFocus, row, col) : super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
				col);

		Color bgrd = null;
		Color fgrd = null;
		int mcol = -1;
		int mrow = -1;

		// View indices are converted to model indices so that sorting or reordering columns does
		// not change which cell's colours the provider returns.
		mcol = table.convertColumnIndexToModel(col);
		mrow = table.convertRowIndexToModel(row);

		if (isSelected) {
			fgrd = table.getSelectionForeground();
			bgrd = table.getSelectionBackground();
		} else {

			ColorPair colorPair = provider.getColorPair(mrow, mcol);

			fgrd = colorPair.frontColor;
			bgrd = colorPair.backColor;
		}

		// These colours are set after the delegate runs, so they replace any colours it applied
		// itself.
		renderer.setBackground(bgrd);
		renderer.setForeground(fgrd);
		return renderer;
	}
}
