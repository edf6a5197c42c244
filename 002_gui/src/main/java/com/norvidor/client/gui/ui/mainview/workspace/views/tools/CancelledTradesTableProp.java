/*
 * Property keys for the columns of the cancelled-trades table, from date through comment.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

public enum CancelledTradesTableProp {
	DATE,
	TYPE,
	STATUS,
	TRADE_ID,
	TRADE,
	CONTRACT,
	ACCOUNT,
	PRICE,
	QUANTITY,
	REASON,
	COMMENT
}
