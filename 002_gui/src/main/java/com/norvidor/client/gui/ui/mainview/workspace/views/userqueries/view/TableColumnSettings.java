package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class TableColumnSettings {
	
	/**
	 * Holds column information for one table column
	 */
	public static class ColInfo {
		/** The index of this column in the table model*/
		public int modelIndex;
		/** The preferred width of this column*/
		public int preferredWidth;
		/** The maximum width of this column*/
		public int maxWidth;
		/**
		 * Constructor
		 * @param modelIndex Model index of column
		 * @param preferredWidth Preferred column width
		 * @param maxWidth Maximum column width
		 */
		public ColInfo(int modelIndex, int preferredWidth, int maxWidth) {
			super();
			this.modelIndex = modelIndex;
			this.preferredWidth = preferredWidth;
			this.maxWidth = maxWidth;
		}
	}
	/**
	 * The list holding the saved column information
	 * @return list holding the saved column information
	 */
	public List<ColInfo> getColInfoList() {
		return colInfoList;
	}

	/** Holds the saved column information*/
	private final List<ColInfo> colInfoList = new ArrayList<>();
	
	/**
	 * Applies the contained column settings to the given table (eg. column positioning, column width, column preferred width)
	 * @param table The table to which to apply these column settings
	 */
	public void applySettingsTo(JTable table) {
		// adjust column widths and positions
		for (int pos = 0; pos < table.getColumnCount(); pos++) {
			if (colInfoList.size() > pos) {
				ColInfo colInfo = colInfoList.get(pos);
				int currentIndex = table.convertColumnIndexToView(colInfo.modelIndex);
				table.moveColumn(currentIndex, pos);
				final TableColumn column = table.getColumnModel().getColumn(pos);
				column.setMaxWidth(colInfo.maxWidth);
				column.setPreferredWidth(colInfo.preferredWidth);
			};
		}
	}
	
	/**
	 * Captures the column settings (eg. column positioning, column width, column preferred width) from the given table
	 * @param table the table to capture the column settings from.
	 */
	public void captureSettingsFrom(JTable table) {
		colInfoList.clear();
		for (int pos = 0; pos < table.getColumnModel().getColumnCount(); pos++) {
			final TableColumn column = table.getColumnModel().getColumn(pos);
			ColInfo colInfo = new ColInfo(column.getModelIndex(), column.getPreferredWidth(), column.getMaxWidth());
			colInfoList.add(colInfo);
		}
	}

}
