/*
 * Holds one row of strings per settlement period of an account report, for the main account table.
 * addData walks the report's detailed reports by period key and stores the settlement date, the
 * available total rounded to two decimals and the period number. The period column keeps the key
 * reachable through getValueAt even though the table hides it. Rows are only appended, so callers
 * clear with removeAll before loading a new report.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import ar.com.primary.rima.ws.api.dto.AccountData;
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

public class AccountReportMainTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 7249024297099900622L;
    /**
     * Each inner list is one row, indexed by model column: 0 date, 1 available total, 2 period.
     */
    private List<List<String>> rowData;
    private List<String> columnNames;

    public AccountReportMainTableModel() {
    	columnNames = getColumnNames();
    	rowData = new ArrayList<List<String>>();
    }

	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<String>();

		columnNames.add(Lang.instance().getLocalString(I18N.AccountReportView_accountReport_table_settlementDate));
		columnNames.add(Lang.instance().getLocalString(I18N.AccountReportView_accountReport_table_availableForTrading));
		// A literal rather than a localized name; the table removes this column from view, so this
		// header text is not displayed there.
		columnNames.add("settlementPeriod");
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
    
	public void addData(AccountData accountReport){
		for (Integer period : accountReport.getDetailedAccountReports().keySet()){
			List<String> data = new ArrayList<String>();
			DetailedAccountData detailedAccountData = accountReport.getDetailedAccountReports().get(period);
			Date date = detailedAccountData.getSettlementDate();
			// Formats the date as day-month-four-digit-year, with a new formatter for each row.
			data.add(new SimpleDateFormat("dd-MM-yyyy").format(date));
			data.add(format(detailedAccountData.getAvailableToOperate().getTotal()));
			data.add(period.toString());
			rowData.add(data);
		}
		fireTableDataChanged();
	}
	
	public void removeAll() {
		// Listeners are notified only if rows existed, so clearing an already empty model fires no
		// event.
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
    	// Only -1 is caught and yields an empty string; any other index outside the rows or
    	// columns throws from the list lookup.
    	if ((rowIndex != -1) && (columnIndex != -1)) { 
    		return rowData.get(rowIndex).get(columnIndex);
    	}
    	else{
    		return "";
    	}
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	if ((rowIndex != -1) && (columnIndex != -1)) { 
    		// The value must be a String, since the cast throws otherwise.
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

}
