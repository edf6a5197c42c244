/*
 * Builds the settlement breakdown for a single settlement period as concept and value rows.
 * addData takes the period key, fetches that period's detailed report and its available-to-operate
 * figures, and appends six rows: cash balance, daily differences, credit, movements, pending
 * movements and available cash. Daily differences come from the account-level report rather than
 * the period, so that row shows the same value for every period. Amounts are rounded to two
 * decimals, and null amounts are shown as zero.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import ar.com.primary.rima.ws.api.dto.AccountData;
import ar.com.primary.rima.ws.api.dto.DetailedAccountData;
import ar.com.primary.rima.ws.api.dto.DetailedAccountItem;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SettlTypeReportTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 7249024297099900622L;
	private List<List<String>> rowData;
	private List<String> columnNames;

	public SettlTypeReportTableModel() {
		columnNames = getColumnNames();
		rowData = new ArrayList<List<String>>();
	}

	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<String>();

		// Reuses the collateral table's concept and value header keys, so both tables share the
		// same two column titles.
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
	 * Fires a data-changed event only when rows existed before the clear.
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
		// Index -1 yields an empty string; other out-of-range indexes throw from the list lookup.
		if ((rowIndex != -1) && (columnIndex != -1)) {
			return rowData.get(rowIndex).get(columnIndex);
		} else {
			return "";
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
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
	 * Appends without clearing, so switching periods needs removeAll first, or the six rows of
	 * each period accumulate.
	 */
	public void addData(Integer settlementPeriod, AccountData accountReport) {
		DetailedAccountData detailedAccountData = accountReport.getDetailedAccountReports().get(settlementPeriod);
		DetailedAccountItem availableToOperate = detailedAccountData.getAvailableToOperate();
		
		List<String> cashData = new ArrayList<String>();
		cashData.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_cashBalance));
		cashData.add(format(availableToOperate.getCash().getTotalCash()));
		rowData.add(cashData);
		
		List<String> dailyDiffs = new ArrayList<String>();
		dailyDiffs.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_dailyDifferences));
		// Taken from the whole account report, not from the period's detailed data, so it does not
		// change with settlementPeriod.
		dailyDiffs.add(format(accountReport.getDailyDiff()));
		rowData.add(dailyDiffs);
		
		List<String> creditData = new ArrayList<String>();
		creditData.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_credit));
		creditData.add(format(availableToOperate.getCredit()));
		rowData.add(creditData);
		
		List<String> movementData = new ArrayList<String>();
		movementData.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_movements));
		movementData.add(format(availableToOperate.getMovements()));
		rowData.add(movementData);
		
		List<String> pendingMovementsData = new ArrayList<String>();
		pendingMovementsData.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_pendingMovements));
		pendingMovementsData.add(format(availableToOperate.getPendingMovements()));
		rowData.add(pendingMovementsData);
		
		List<String> availableData = new ArrayList<String>();
		availableData.add(Lang.instance().getLocalString(I18N.AccountReportView_settlementReport_table_availableCash));
		// The final row repeats availableToOperate's total, the same figure the main account table
		// shows for this period.
		availableData.add(format(availableToOperate.getTotal()));
		rowData.add(availableData);
		
		fireTableDataChanged();
	}

	private String format(BigDecimal value) {
		// Null amounts become zero; for example, a missing credit shows as zero formatted to two
		// decimals rather than as an empty cell like in the collateral model.
		if(value == null){ value = BigDecimal.ZERO;}
		return PriceSizeFormatter.instance().format(value, 2);
	}

}
