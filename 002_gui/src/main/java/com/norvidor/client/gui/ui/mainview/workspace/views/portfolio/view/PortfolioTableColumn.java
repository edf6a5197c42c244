/*
 * Four portfolio table columns in order, each header text looked up by the constant's name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import com.norvidor.client.i18n.Lang;

public enum PortfolioTableColumn 
{
	Instrument, Quantity, Price,Value,
	;
	public String getDisplayValue()
	{
		return Lang.instance().getLocalString(PortfolioTableColumn.class, name());
	}
}
