/*
 * Sets up a report table with minimum and preferred widths for its first two columns and a
 * right-aligned renderer for the second.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class CollateralReportTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Two columns, concept and value; the formatted amounts in column 1 are right-aligned.
	 */
	public CollateralReportTable(TableModel tableModel) {
		super(tableModel);
		// The model needs at least two columns, since getColumn(1) throws otherwise.
		getColumnModel().getColumn(0).setMinWidth(75);
		getColumnModel().getColumn(1).setMinWidth(75);
		// The preferred widths start the first column at twice the width of the second.
		getColumnModel().getColumn(0).setPreferredWidth(150);
		getColumnModel().getColumn(1).setPreferredWidth(75);

		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		getColumnModel().getColumn(1).setCellRenderer(rightRenderer);
	}
}
