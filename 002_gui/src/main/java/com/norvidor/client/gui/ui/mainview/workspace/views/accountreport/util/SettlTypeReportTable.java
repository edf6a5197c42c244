package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

/**
 * Same concept/value layout as the collateral table.
 */
public class SettlTypeReportTable extends CollateralReportTable {

	private static final long serialVersionUID = 1L;

	public SettlTypeReportTable(SettlTypeReportTableModel tableModel) {
		super(tableModel);
	}
}
