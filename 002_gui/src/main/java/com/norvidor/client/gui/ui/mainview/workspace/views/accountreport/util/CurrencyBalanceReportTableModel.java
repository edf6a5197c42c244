/*
 * Lists, for one chosen currency, the available and consumed amounts at each settlement period of
 * an account report. setSelectedCurrency must run before addData: while the currency is the empty
 * default, addData adds no rows but still fires a data-changed event, so the table shows an empty
 * body. With a currency set, each period's detailed report supplies its settlement date and the
 * balance item stored under that currency, with both amounts rounded to two decimals. Rows are
 * appended, so removeAll comes first when reloading.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import ar.com.primary.rima.ws.api.dto.AccountData;
import ar.com.primary.rima.ws.api.dto.CurrencyBalance;
import ar.com.primary.rima.ws.api.dto.CurrencyBalanceItem;
import ar.com.primary.rima.ws.api.dto.DetailedAccountData;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CurrencyBalanceReportTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7249024297099900622L;
	private List<List<String>> rowData;
	private List<String> columnNames;
	/**
	 * Empty means no currency chosen; addData checks for exactly this value.
	 */
	private String selectedCurrency = "";

	public CurrencyBalanceReportTableModel() {
		columnNames = getColumnNames();
		rowData = new ArrayList<List<String>>();
	}

	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(Lang.instance().getLocalString(
				I18N.AccountReportView_currencyBalanceReport_table_settlementDate));
		columnNames.add(Lang.instance().getLocalString(
				I18N.AccountReportView_currencyBalanceReport_table_available));
		columnNames.add(Lang.instance().getLocalString(
				I18N.AccountReportView_currencyBalanceReport_table_consumed));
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

	public void addData(AccountData accountReport) {
		if(!"".equals(selectedCurrency)){
			for (Integer period : accountReport.getDetailedAccountReports().keySet()) {
				List<String> row = new ArrayList<String>();
				DetailedAccountData report = accountReport.getDetailedAccountReports()
						.get(period);
				CurrencyBalance currencyBalance = report.getCurrencyBalance();
				Date date = report.getSettlementDate();
				row.add(new SimpleDateFormat("dd-MM-yyyy").format(date));
				// The item is looked up by the currency string as given, so it must match the key
				// used in the detailed currency balance.
				CurrencyBalanceItem item = currencyBalance.getDetailedCurrencyBalance().get(selectedCurrency);
				row.add(format(item.getAvailable()));
				row.add(format(item.getConsumed()));
				rowData.add(row);
			}
		}
		
		// Fires even when no rows were added, so the view refreshes after a cleared or unselected
		// state.
		fireTableDataChanged();
	}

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

	private String format(BigDecimal value) {
		return PriceSizeFormatter.instance().format(value, 2);
	}

	/**
	 * Changing the currency does not rebuild rows; existing rows keep the old currency until
	 * removeAll and addData run again.
	 */
	public void setSelectedCurrency(String selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
		
	}

}
