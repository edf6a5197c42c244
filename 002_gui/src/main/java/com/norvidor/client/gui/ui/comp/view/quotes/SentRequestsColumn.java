/*
 * Lists the sent requests table's columns with sizes and titles localized by constant name; getPos
 * returns the ordinal, so declaration order fixes each column's position, including BB, BO, WB and
 * WO.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.i18n.Lang;

public enum SentRequestsColumn implements ColDef {

	TIME(40),
	REMAINING_TIME(60),
	QUOTE_REQ_SERVER_ID(60),
	PRODUCT(50),
	ACCOUNT(40),
	QUANTITY(50),
	STATUS(50),
	REASON(220),

	BB(50),
	BO(50), WB(50),
	WO(50),
	
	CHOSEN_OPTION(80);
	
	private final int size;

	private SentRequestsColumn(int size) {
		this.size = size;
	}
	
	public String getDisplayName() {
		return Lang.instance().getLocalString(this.getClass(), name());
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
