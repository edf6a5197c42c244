/*
 * Table cell holding one BDWrapper, where null stands for an empty cell: isEmpty answers true,
 * objectValue returns null and the text is empty.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;

public class BDWrapperCell extends Cell {

	private final BDWrapper value;

	public BDWrapperCell(BDWrapper value) {
		this.value = value;
	}

	/**
	 * @return the value, null for an empty cell
	 */
	public BDWrapper value() {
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
