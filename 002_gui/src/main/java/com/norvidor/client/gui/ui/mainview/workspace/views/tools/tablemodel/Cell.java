package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

public abstract class Cell {
	
	/**
	 * Raw content without the typed wrapper, for example the String held by a StringCell.
	 */
	public abstract Object objectValue();
	
	/** return true if the contents of the field are null or empty */
	public abstract boolean isEmpty();
}
