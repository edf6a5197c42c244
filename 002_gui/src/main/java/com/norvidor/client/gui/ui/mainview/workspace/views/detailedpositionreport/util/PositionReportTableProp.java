/*
 * Defines the seven columns of the position table in display order, with each ordinal as the
 * column index and each heading localized by enum class and constant name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import com.norvidor.client.i18n.Lang;

public enum PositionReportTableProp {

	INSTRUMENT, 
	INITIAL_POSITION, 
	TRADING_SESSION_POSITION, 
	CURRENT_POSITION, 
	MARKET_PRICE, 
	MARK_TO_MARKET, 
	MARKET_VALUE;

	/**
	 * Returns the display name.
	 * 
	 * @return display name.
	 */
	String getDisplayName() {
		return Lang.instance().getLocalString(this.getClass(), name());
	}
}
