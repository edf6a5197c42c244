/*
 * Turns a DetailedPositionReport into a flat list of string rows for the detailed position table.
 * addData walks the report's map by contract type and then by instrument. It emits a title row per
 * contract type, a summary row per instrument, then one or two rows per position item, and finally
 * one total row. Each row is a list of strings in DetailedPositionReportTableProp order, whose
 * slot 11 carries a row-type tag read by the table's renderer. Numbers are formatted here, so the
 * table only sees strings, and rows accumulate until removeAll clears them.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import ar.com.primary.model.enums.ContractType;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionItem;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositions;

import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.PriceSizeFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class DetailedPositionReportTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7249024297099900622L;
	/**
	 * Holds one inner list per table row; every row starts from getBasicRow with one blank entry
	 * per column.
	 */
	private List<List<String>> rowData;
	private List<String> columnNames;
	/**
	 * The labels for buy and sell rows are looked up once, when the model is built.
	 */
	private final String BUY = Lang.instance().getLocalString(I18N.PositionReportView_buy);
	private final String SELL = Lang.instance().getLocalString(I18N.PositionReportView_sell);

	public DetailedPositionReportTableModel() {
		// The column count is fixed here from the enum: twelve columns, indices 0 to 11, with
		// ROW_TYPE last.
		columnNames = getColumnNames();
		rowData = new ArrayList<>();
	}

	private List<String> getColumnNames() {
		List<String> columnNames = new ArrayList<>();
		for (DetailedPositionReportTableProp prop : DetailedPositionReportTableProp.values()) {
			columnNames.add(prop.getDisplayName());
		}
		return columnNames;
	}

	@Override
	public String getColumnName(int column) {
		String result = "";

		if (!columnNames.isEmpty()) {
			result = columnNames.get(column);
		}

		return result;
	}

	/**
	 * Appends rows without clearing existing ones, so calling it twice without removeAll lists the
	 * report twice. Each instrument reads market price, currency and exchange rate from the first
	 * item of its list, so every instrument needs at least one item or get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public void addData(DetailedPositionReport detailedPositionReport) {
		Set<ContractType> keySet = detailedPositionReport.getReport().keySet();

		// for each ContractType
		for (ContractType contractType : keySet) {
			// ContractType title row is added
			List<String> contractTypeRow = getBasicRow();
			String title = ContractTypeHelper.getPluralTitle(contractType);
			// add inserts rather than replaces, so after these two calls the title sits at index 0
			// and the TITLE tag at index 11, where the renderer reads it.
			contractTypeRow.add(0, title);
			contractTypeRow.add(11, DetailedPositionReportRowTypes.TITLE);
			rowData.add(contractTypeRow);

			// for each Instrument
			Set<String> instruments = detailedPositionReport.getReport().get(contractType).keySet();
			for (String instrument : instruments) {
				DetailedPositions detailedPositions = detailedPositionReport.getReport().get(contractType).get(instrument);
				// the summary instrument info is added
				List<String> contractRow = getBasicRow();
				contractRow.set(0, instrument);
				// Scales used throughout: sizes use 0 decimals, prices use the product's own
				// decimal places, exchange rates and daily differences use 4, and market values
				// and totals use 2.
				contractRow.set(1, format(detailedPositions.getInstrumentInitialSize(), 0));
				contractRow.set(2, format(detailedPositions.getInstrumentFilledSize(), 0));
				contractRow.set(3, format(detailedPositions.getInstrumentCurrentSize(), 0));
				contractRow.set(5, format(detailedPositions.getDetailedPositions().get(0).getMarketPrice(),
						getDecimalPlaces(instrument)));
				contractRow.set(7, detailedPositions.getDetailedPositions().get(0).getCurrency());
				contractRow.set(8, format(detailedPositions.getDetailedPositions().get(0).getExchangeRate(), 4));
				contractRow.set(10, format(detailedPositions.getInstrumentMarketValue(), 2));
				// Daily-difference columns 6 and 9 stay blank when the first item has no
				// daily-difference data.
				if (detailedPositions.getDetailedPositions().get(0).getDetailedDailyDiff() != null) {
					contractRow.set(6,
							format(detailedPositions.getDetailedPositions().get(0).getDetailedDailyDiff().getTotalDailyDiff(), 4));
					contractRow.set(9,
							format(detailedPositions.getDetailedPositions().get(0).getDetailedDailyDiff().getTotalDailyDiffPlain(), 4));
				}
				contractRow.set(11, DetailedPositionReportRowTypes.INSTRUMENT);
				rowData.add(contractRow);

				List<DetailedPositionItem> detailedPositionItems = detailedPositions.getDetailedPositions();
				// Sorts the list returned by getDetailedPositions in place by settlement type,
				// placing items without one last; the instrument summary above was read before
				// this sort.
				detailedPositionItems.sort(Comparator.comparing(DetailedPositionItem::getSettlType,
						Comparator.nullsLast(Comparator.naturalOrder())));
				// for each DetailedPositionItem
				for (DetailedPositionItem detailedPositionItem : detailedPositionItems) {
					// Items with daily-difference data get a buy row and a sell row; items without
					// it get a single row of total sizes, labelled by settlement date.
					if (detailedPositionItem.getDetailedDailyDiff() != null) {
						// dedicating two rows per detailedPositionItem
						// one for buy side data
						List<String> buyRow = getBasicRow();
						buyRow.set(0, BUY);
						buyRow.set(1, format(detailedPositionItem.getBuyInitialSize(), 0));
						buyRow.set(2, format(detailedPositionItem.getBuyFilledSize(), 0));
						buyRow.set(3, format(detailedPositionItem.getBuyCurrentSize(), 0));
						// Column 4 (WAP_DAILY_DIFFERENCE) gets getBuyPricePPPDiff at the
						// instrument's price scale.
						buyRow.set(4, format(detailedPositionItem.getDetailedDailyDiff().getBuyPricePPPDiff(),
								getDecimalPlaces(instrument)));
						buyRow.set(5, format(detailedPositions.getDetailedPositions().get(0).getMarketPrice(),
								getDecimalPlaces(instrument)));
						buyRow.set(6, format(detailedPositionItem.getDetailedDailyDiff().getBuyDailyDiff(), 4));
						buyRow.set(7, detailedPositions.getDetailedPositions().get(0).getCurrency());
						buyRow.set(8, format(detailedPositions.getDetailedPositions().get(0).getExchangeRate(), 4));
						buyRow.set(9, format(detailedPositionItem.getDetailedDailyDiff().getBuyDailyDiffPlain(), 4));
						buyRow.set(11, DetailedPositionReportRowTypes.VALUE);
						rowData.add(buyRow);

						// and another one for sell side data
						List<String> sellRow = getBasicRow();
						sellRow.set(0, SELL);
						// Sell sizes are negated for display, so a sell size of 100 shows as -100;
						// unlike format, negate cannot take a null value.
						sellRow.set(1, format(detailedPositionItem.getSellInitialSize().negate(), 0));
						sellRow.set(2, format(detailedPositionItem.getSellFilledSize().negate(), 0));
						sellRow.set(3, format(detailedPositionItem.getSellCurrentSize().negate(), 0));
						sellRow.set(4, format(detailedPositionItem.getDetailedDailyDiff().getSellPricePPPDiff(),
								getDecimalPlaces(instrument)));
						sellRow.set(5, format(detailedPositions.getDetailedPositions().get(0).getMarketPrice(),
								getDecimalPlaces(instrument)));
						sellRow.set(6, format(detailedPositionItem.getDetailedDailyDiff().getSellDailyDiff(), 4));
						sellRow.set(7, detailedPositions.getDetailedPositions().get(0).getCurrency());
						sellRow.set(8, format(detailedPositions.getDetailedPositions().get(0).getExchangeRate(), 4));
						sellRow.set(9, format(detailedPositionItem.getDetailedDailyDiff().getSellDailyDiffPlain(), 4));
						sellRow.set(11, DetailedPositionReportRowTypes.VALUE);
						rowData.add(sellRow);
					} else {
						// only one row is added, with the total sizes
						List<String> sellRow = getBasicRow();
						String settlementPeriod = "";
						// Only items with a settlement type get a date label, formatted as
						// dd-MM-yyyy; for the others, column 0 stays blank.
						if (detailedPositionItem.getSettlType() != null) {
							Date date = detailedPositionItem.getSettlementDate();
							settlementPeriod = new SimpleDateFormat("dd-MM-yyyy").format(date);
						}
						sellRow.set(0, settlementPeriod);
						sellRow.set(1, format(detailedPositionItem.getTotalInitialSize(), 0));
						sellRow.set(2, format(detailedPositionItem.getTotalFilledSize(), 0));
						sellRow.set(3, format(detailedPositionItem.getTotalCurrentSize(), 0));
						sellRow.set(11, DetailedPositionReportRowTypes.VALUE);
						rowData.add(sellRow);
					}
				}
			}
		}

		// the detailedPositionReport summary info is added
		if (!detailedPositionReport.getReport().isEmpty()) {
			List<String> totalRow = getBasicRow();
			totalRow.set(9, format(detailedPositionReport.getTotalDailyDiffPlain(), 2));
			totalRow.set(10, format(detailedPositionReport.getTotalMarketValue(), 2));
			totalRow.set(11, DetailedPositionReportRowTypes.TOTAL);
			rowData.add(totalRow);
		}

		// A whole-table event is needed because rows were appended at many indices.
		fireTableDataChanged();
	}

	/**
	 * Looks up the product's price decimal places through the service registry. If the service is
	 * unavailable or the instrument is unknown, prices fall back to 4 decimals. It is called again
	 * for every row that shows a price.
	 */
	private int getDecimalPlaces(String instrument) {
		try {
			return ServiceManager.getInstance().getService(ProductManager.class).getProduct(instrument)
					.getPriceDecimalPlaces();
		} catch (UnAvailableServiceException | NoSuchProductException e) {
			return 4;
		}
	}

	/**
	 * Builds a new list on each call, so rows never share storage.
	 */
	private List<String> getBasicRow() {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < columnNames.size(); i++) {
			result.add("");
		}
		return result;
	}

	/**
	 * Fires an event only when rows were actually removed, so clearing an empty model notifies no
	 * listeners.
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

		Object result = "";

		// JTable uses -1 for "no row or column"; in that case an empty string is returned instead
		// of indexing the list.
		if (rowIndex != -1 && columnIndex != -1) {
			result = rowData.get(rowIndex).get(columnIndex);
		}

		return result;

	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex != -1 && columnIndex != -1) {
			// The cast requires a String; any other value type throws ClassCastException.
			rowData.get(rowIndex).set(columnIndex, (String) aValue);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	/**
	 * Formats the given BigDecimal.
	 * 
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

	/**
	 * These are the tags stored in column 11. As compile-time constants they can serve as switch
	 * case labels in DetailedPositionReportTable.
	 */
	public static class DetailedPositionReportRowTypes {

		static final String TOTAL = "TOTAL";
		static final String VALUE = "VALUE";
		static final String INSTRUMENT = "INSTRUMENT";
		static final String TITLE = "TITLE";

	}

}
