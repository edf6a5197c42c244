/*
 * Pairs a cell value with the PositionInBook it came from, so a renderer can color the value by
 * book position while the cell still shows the plain value text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.services.products.helpers.PositionInBook;

public class TrendWrapper {
	private final Object value;
	private final PositionInBook positionInBook;
	
	public TrendWrapper(Object object, PositionInBook positionInBook) {
		this.value = object;
		this.positionInBook = positionInBook;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the positionInBook
	 */
	public PositionInBook getPositionInBook() {
		return positionInBook;
	}
	
	@Override
	public String toString() {
		// A null value shows as an empty string rather than the text null, so missing values leave
		// the cell blank.
		return value == null ? "" : value + "";
	}
	
}
