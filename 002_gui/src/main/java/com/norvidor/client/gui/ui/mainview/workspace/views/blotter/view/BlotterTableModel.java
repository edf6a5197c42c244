/*
 * Table model for the blotter, where each row holds a time cell and a detail-text cell built from
 * a BlotterItemDetails. Column 0 returns the time cell, and any other column returns the detail
 * cell. Column names and the column count come from the BlotterTableProp constants. Rows are added
 * by addBlotters and cleared by removeAllRows.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class BlotterTableModel extends AbstractTableModel {

	private List<BlotterRow> rows = new ArrayList<BlotterRow>();
	/**
	 * Formats item times as hours, minutes and seconds, e.g. 14:05:09, so the time column carries
	 * no date.
	 */
	private static final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

	private BlotterRow newRow(BlotterItemDetails itemDetails) {
		String detailStr = getDetail(itemDetails);
		String dateStr = df.format(itemDetails.getTime());

		return new BlotterRow(itemDetails, dateStr, detailStr);
	}

	public String getColumnName(int column) {
		return Lang.instance().getLocalString(BlotterTableProp.class, BlotterTableProp.values()[column].name());
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		BlotterRow row = rows.get(rowIndex);
		return getColumnValue(row, columnIndex);

	}

	private BlotterCell getColumnValue(BlotterRow row, int columnIndex) {

		if (columnIndex == 0)
			return row.dateCell;

		return row.detailsCell;
	}

	/**
	 * Block trades with a recognised status get a "Block Trade id: 42 <status> " prefix. RFQs
	 * ignore the status and get their own wording. Every other item gets the localized status, the
	 * product, and "size x price".
	 */
	private String getDetail(BlotterItemDetails bItem) {
		String statusTxt = changeText(bItem.getStatus());

		// An unrecognised status leaves statusTxt empty, and then the Block Trade prefix is
		// skipped as well.
		if (bItem.getType().equals(BlotterItemDetails.BlotterItemType.BLOCK_TRADE) && (!statusTxt.isEmpty())) {
			String id = null;

			// The id is omitted for rejected items, and also when it is null.
			if (bItem.getId() != null && !bItem.getStatus().equals("REJECTED"))
				id = "id: " + bItem.getId() + " ";
			else
				id = "";
			statusTxt = "Block Trade " + id + statusTxt + " ";
		}
		if (bItem.getType().equals(BlotterItemDetails.BlotterItemType.RFQ)) {
			return "RFQ id:" + bItem.getId() + " Operado " + bItem.getProductId() + " " + bItem.getSize() + " x " + bItem.getPrice() + "[" + bItem.getQuoteContribType() + "]";
		}
		return statusTxt + bItem.getProductId() + " " + bItem.getSize() + " x " + bItem.getPrice();
	}

	/**
	 * Maps the known status codes to localized text; "A CONFIRMAR" is looked up under the
	 * TO_CONFIRM key, and any other code yields "".
	 */
	private String changeText(String status) {
		if (status.equals("CONFIRMED"))
			return Lang.instance().getLocalString(Status.class, "CONFIRMED");
		else if (status.equals("RECEIVED"))
			return Lang.instance().getLocalString(Status.class, "RECEIVED");
		else if (status.equals("OUT"))
			return Lang.instance().getLocalString(Status.class, "OUT");
		else if (status.equals("REJECTED"))
			return Lang.instance().getLocalString(Status.class, "REJECTED");
		else if (status.equals("A CONFIRMAR"))
			return Lang.instance().getLocalString(Status.class, "TO_CONFIRM");
		
		return "";
	}

	@Override
	public int getColumnCount() {
		return BlotterTableProp.values().length;
	}

	void removeAllRows() {
		int s = rows.size();
		// Deletion is fired only when rows existed, since for an empty list the range 0..-1 would
		// be meaningless.
		if (s > 0) {
			rows.clear();
			fireTableRowsDeleted(0, s - 1);
		}
	}

	void addBlotters(List<BlotterItemDetails> btItems) {
		for (BlotterItemDetails item : btItems) {
			BlotterRow row = newRow(item);
			// Each item is inserted at row 0, so the batch appears in reverse order above any
			// earlier rows; the last element of btItems ends up on the top row.
			rows.add(0, row);
		}
		fireTableDataChanged();
	}

	/**
	 * Both cells carry the same colors and the same item; the view's time-column sorter reads the
	 * item from the cell.
	 */
	private static class BlotterRow {

		public final BlotterCell dateCell;
		public final BlotterCell detailsCell;

		public BlotterRow(BlotterItemDetails item, String dateStr, String detailStr) {
			dateCell = new BlotterCell(item.getColorFg(), item.getColorBg(), dateStr, item);
			detailsCell = new BlotterCell(item.getColorFg(), item.getColorBg(), detailStr, item);
		}
	}
}
