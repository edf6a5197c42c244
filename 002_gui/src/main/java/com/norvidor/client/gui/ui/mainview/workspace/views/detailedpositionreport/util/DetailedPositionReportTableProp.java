/*
 * Lists the detailed position table's columns in display order, where each constant's ordinal is
 * its column index and its heading is the localized string keyed by the enum class and constant
 * name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import com.norvidor.client.i18n.Lang;

public enum DetailedPositionReportTableProp {

	INSTRUMENT, 
	INITIAL_POSITION, 
	TRADING_SESSION_POSITION, 
	CURRENT_POSITION, 
	WAP_DAILY_DIFFERENCE, 
	MARKET_PRICE, 
	DAILY_DIFFERENCE, 
	CURRENCY, 
	EXCHANGE_RATE, 
	DAILY_DIFFERENCE_PLAIN, 
	MARKET_VALUE, 
	ROW_TYPE;
	
	/**
	 * Returns the display name.
	 * 
	 * @return display name.
	 */
	String getDisplayName() {
		return Lang.instance().getLocalString(this.getClass(), name());
	}
}
