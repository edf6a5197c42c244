/*
 * Lists the received requests table's columns with their sizes and localized titles. getPos
 * returns the ordinal, and the table model and panel find columns by ordinal, so reordering the
 * constants moves the columns.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.i18n.Lang;

public enum ReceivedRequestsColumn implements ColDef {

	TIME(40),
	REMAINING_TIME(80),
	QUOTE_REQ_SERVER_ID(50),
	PRODUCT(50),
	QUANTITY(50),
	STATUS(60),
	REASON(220),
	REPLY_DETAILS(220),
	RESULT_OPERATION(80);

	
	private final int size;

	
	private ReceivedRequestsColumn(int size) {
		this.size = size;
	}
	

	public String getDisplayName() {
		return Lang.instance().getLocalString(this.getClass(),name());
	}

	
	@Override
	public int getSize() {
		return size;
	}

	
	@Override
	public String getColName() {
		return getDisplayName();
	}
	

	@Override
	public int getPos() {
		return ordinal();
	}
}
