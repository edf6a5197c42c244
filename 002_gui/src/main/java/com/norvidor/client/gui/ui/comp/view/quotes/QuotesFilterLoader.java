/*
 * Collects the distinct non-null values of one table-model column as filter choices, always
 * preceded by the ALL marker. loadFiltersData rebuilds the list from scratch on each call, and
 * getData returns that same live collection.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotesFilterLoader {
	private static final Log log = LogFactory
			.getLog(QuotesFilterLoader.class);
	
	public static final String ALL = "<ALL>";	
	
	private QuoteRequestsTableModel tableModel;
	private Collection<String> data = new ArrayList<String>();
	private int col;

	/**
	 * initialize runs before tableModel is set, so getData returns just ALL until the first load.
	 */
	public QuotesFilterLoader(QuoteRequestsTableModel tableModel, int col) {
		this.col = col;
		initialize();

		this.tableModel = tableModel;
	}

	public synchronized void loadFiltersData() {
		initialize();

		int size = tableModel.getRowCount();
		for (int i = 0; i < size; i++) {
			// Values in this column must be Strings or the cast throws; rows "A", null, "A", "B"
			// give the data ALL, A, B.
			String value = (String) tableModel.getValueAt(i, col);
			if (value == null || data.contains(value)) {
				continue;
			}
			data.add(value);
		}
	}

	public Collection<String> getData() {
		return data;
	}

	private void clearData() {
		data.clear();
	}

	private void initialize() {
		clearData();
		data.add(ALL);
	}

	/**
	 * @return the col
	 */
	public int getCol() {
		return col;
	}
}
