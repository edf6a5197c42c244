/*
 * Table cell holding one Boolean, where null means empty: isEmpty answers true, objectValue
 * returns null and the text is empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

public class BooleanCell extends Cell {

	private final Boolean value;

	public BooleanCell(Boolean value) {
		this.value = value;
	}

	/**
	 * @return the value, null for an empty cell
	 */
	public Boolean value() {
		return value;
	}

	@Override
	public Object objectValue() {
		return value;
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}

	@Override
	public boolean isEmpty() {
		return value == null;
	}
}
