/*
 * Builds the collateral table as concept and value pairs, one pair per row, for an account report.
 * addData appends seven rows in a fixed order: account value, collaterals, portfolio, margins,
 * orders margin, short-sell margin and available for collateral. Each label is localized and each
 * amount is formatted to two decimals, followed by one data-changed event. Nothing is cleared
 * first, so a second call without removeAll repeats all seven rows. Missing amounts show as empty
 * cells rather than zero.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import ar.com.primary.rima.ws.api.dto.AccountData;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CollateralReportTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 7249024297099900622L;
	/**
	 * Each inner list has two entries: the localized concept at index 0 and the formatted amount
	 * at index 1.
	 */
	private List<List<String>> rowData;
	private List<String> columnNames;

	public CollateralReportTableModel() {
		columnNames = getColumnNames();
		rowData = new ArrayList<List<String>>();
	}

	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<String>();

		columnNames.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_concept));
		columnNames.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_value));
		return columnNames;
	}
	
	@Override
	public String getColumnName(int column) {
		String result = "";
		if (!columnNames.isEmpty()) {
			result = columnNames.get(column).toString();
		}

		return result;
	}
	/**
	 * Fires a data-changed event only when there were rows to drop.
	 */
	public void removeAll() {
		boolean notify = false;
        if (rowData.size() > 0) {
            notify = true;
        }
        rowData.clear();
        if (notify) {
            fireTableDataChanged();
        }
    }

	@Override
	public int getRowCount() {
		return rowData.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Index -1 yields an empty string; any other out-of-range index throws from the list
		// lookup.
		if ((rowIndex != -1) && (columnIndex != -1)) {
			return rowData.get(rowIndex).get(columnIndex);
		} else {
			return "";
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Expects a String value, since the cast throws on anything else; the cell-updated event
		// fires even when an index was -1.
		if ((rowIndex != -1) && (columnIndex != -1)) {
			rowData.get(rowIndex).set(columnIndex, (String) aValue);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * Row order is fixed by the sequence below, so moving a block moves that row in the table.
	 */
	public void addData(AccountData accountReport) {

		List<String> currentCashData = new ArrayList<String>();
		currentCashData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_accountValueAt0h));
		currentCashData.add(format(accountReport.getCurrentCash()));
		rowData.add(currentCashData);
		
		List<String> collateralData = new ArrayList<String>();
		collateralData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_collaterals));
		collateralData.add(format(accountReport.getCollateral()));
		rowData.add(collateralData);
		
		List<String> portfolioData = new ArrayList<String>();
		portfolioData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_portfolio));
		portfolioData.add(format(accountReport.getPortfolio()));
		rowData.add(portfolioData);
		
		List<String> marginData = new ArrayList<String>();
		marginData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_margins));
		marginData.add(format(accountReport.getMargin()));
		rowData.add(marginData);
		//ordersMargin
		
		List<String> marginOrderData = new ArrayList<String>();
		marginOrderData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_ordersMargin));
		marginOrderData.add(format(accountReport.getOrdersMargin()));
		rowData.add(marginOrderData);
		
		List<String> shortSellMarginData = new ArrayList<String>();
		shortSellMarginData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_shortSellMargin));
		// The short-sell row takes its amount from getUncoveredMargin.
		shortSellMarginData.add(format(accountReport.getUncoveredMargin()));
		rowData.add(shortSellMarginData);
		
		List<String> totalData = new ArrayList<String>();
		totalData.add(Lang.instance().getLocalString(I18N.AccountReportView_collateralReport_table_availableForCollateral));
		totalData.add(format(accountReport.getAvailableToCollateral()));
		rowData.add(totalData);
		
		fireTableDataChanged();

	}

	private String format(BigDecimal value) {
		// A null amount becomes an empty cell, whereas the settlement model shows zero for the
		// same case.
		if(value == null){ return "";}
		return PriceSizeFormatter.instance().format(value, 2);
	}
}
