/*
 * Shows the currency balance model in a Swing table, giving each of its three columns a minimum
 * and preferred width of 75 so none starts narrower than the others.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import javax.swing.JTable;

public class CurrencyBalanceReportTable extends JTable {

	private static final long serialVersionUID = -5839480839931874044L;

	public CurrencyBalanceReportTable(
			CurrencyBalanceReportTableModel currencyBalanceReportTableModel) {
		super(currencyBalanceReportTableModel);
		getColumnModel().getColumn(0).setMinWidth(75);
		getColumnModel().getColumn(1).setMinWidth(75);
		getColumnModel().getColumn(2).setMinWidth(75);
		getColumnModel().getColumn(0).setPreferredWidth(75);
		getColumnModel().getColumn(1).setPreferredWidth(75);
		getColumnModel().getColumn(2).setPreferredWidth(75);
	}
}
