/*
 * Builds the simpler position table from a DetailedPositionReport as lists of strings in
 * PositionReportTableProp column order. It makes one title row per contract type, one summary row
 * per instrument, and one total row. Unlike the detailed model it keeps no row-type column, so
 * PositionReportTable recognises title and total rows from their text. Rows accumulate through
 * addData until removeAll clears them, and each change fires a table event.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import ar.com.primary.model.enums.ContractType;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositions;

import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class PositionReportTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7249024297099900622L;
	private List<List<String>> rowData;
	private List<String> columnNames;

	public PositionReportTableModel(){
		columnNames =getColumnNames();
		rowData = new ArrayList<>();
	}
	
	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<>();

		for (PositionReportTableProp prop : PositionReportTableProp.values()) {
			columnNames.add(prop.getDisplayName());
		}
		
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
	 * Appends without clearing. Each instrument's market price comes from its first position item,
	 * so an empty item list makes get(0) throw IndexOutOfBoundsException.
	 */
	public void addData(DetailedPositionReport detailedPositionReport) {
		Set<ContractType> keySet = detailedPositionReport.getReport().keySet();

		//for each ContractType
		for (ContractType contractType : keySet) {
			//ContractType title row is added
			List<String> contractTypeRow = getBasicRow();
			String title = ContractTypeHelper.getPluralTitle(contractType);
			// Inserting at index 0 shifts the blanks right, leaving the title in column 0 and
			// every other visible cell empty.
			contractTypeRow.add(0, title);
			rowData.add(contractTypeRow);
					
			//for each Instrument
			Set<String> instruments = detailedPositionReport.getReport().get(contractType).keySet();
			for (String instrument : instruments) {
				DetailedPositions detailedPositions = detailedPositionReport.getReport().get(contractType).get(instrument);
				//the summary instrument info is added
				List<String> contractRow = getBasicRow();
				contractRow.set(0, instrument);
				contractRow.set(1, format(detailedPositions.getInstrumentInitialSize(), 0));
				contractRow.set(2, format(detailedPositions.getInstrumentFilledSize(), 0));
				contractRow.set(3, format(detailedPositions.getInstrumentCurrentSize(), 0));
				// Market price uses the product's price scale, falling back to 4 decimals; sizes
				// use 0.
				contractRow.set(4, format(detailedPositions.getDetailedPositions().get(0).getMarketPrice(), getDecimalPlaces(instrument)));
				// Column 5 (MARK_TO_MARKET) is filled, at 2 decimals, only when the first item has
				// daily-difference data; column 6 holds the instrument market value.
				if(detailedPositions.getDetailedPositions().get(0).getDetailedDailyDiff()!=null) {
					contractRow.set(5, format(detailedPositions.getDetailedPositions().get(0).getDetailedDailyDiff().getTotalDailyDiffPlain(), 2));
				}
				
				contractRow.set(6, format(detailedPositions.getInstrumentMarketValue(), 2));
				rowData.add(contractRow);
			}
		}

		// the detailedPositionReport summary info is added		
		if (!detailedPositionReport.getReport().isEmpty()) {
			List<String> totalRow = getBasicRow();
			totalRow.set(5, format(detailedPositionReport.getTotalDailyDiffPlain(), 2));
			totalRow.set(6, format(detailedPositionReport.getTotalMarketValue(), 2));
			rowData.add(totalRow);
		}

		fireTableDataChanged();
	}

	/**
	 * If the product service is unavailable or the instrument is unknown, this falls back to 4
	 * price decimals.
	 */
	private int getDecimalPlaces(String instrument) {
		try {
			return  ServiceManager.getInstance().getService(ProductManager.class)
					.getProduct(instrument).getPriceDecimalPlaces();
		} catch (UnAvailableServiceException | NoSuchProductException e) {
			return  4;
		}
	}

	private List<String> getBasicRow() {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < columnNames.size(); i++) {
			result.add("");
		}
		return result;
	}

	public void removeAll() {
		boolean notify = false;

		// Notifies listeners only when rows were actually removed.
		if (rowData.size() >0) {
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

		Object result = "";

		// -1 means no row or column; an empty string is returned instead.
		if (rowIndex != -1 && columnIndex != -1) {
			result = rowData.get(rowIndex).get(
					columnIndex);
		}

		return result;

	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex != -1 && columnIndex != -1) {
			rowData.get(rowIndex).set(
					columnIndex, (String) aValue);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * Formats the given BigDecimal.
	 * @param value value to format
	 * @param scale number of decimal places
	 * @return the formatted value, or an empty string if value is null
	 */
	private String format(BigDecimal value, int scale) {

		if (value == null) {
			return "";
		} else {
			return PriceSizeFormatter.instance().format(value, scale);
		}
	}

}
