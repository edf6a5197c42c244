/*
 * Immutable string value for a table cell; null is shown as empty text and, like an empty string,
 * counts as empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

public class StringCell extends Cell {

	private final String value;

	StringCell(String value) {
		this.value = value;
	}	
	/**
	 * @return the value
	 */
	String value() {
		return value;
	}

	@Override
	public Object objectValue() {
		return value;
	}


	@Override
	public String toString() {
		return value == null ? "" : value;
	}
	@Override
	public boolean isEmpty() {
		return value == null || value.isEmpty(); 
	}

	
	
}
