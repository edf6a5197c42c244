/*
 * Enumerates the order properties the order store table can show, from fill price and sizes
 * through account and status to time in force and cash volume.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view;

public enum OrderStoreTableProp {
	WEIGHT_AVERAGE_FILL_PRICE,
	REMAINING_SIZE,
	FILLED_SIZE,
	STAMP,
	MARKET,
	SEGMENT,
	SYMBOL,
	PRICE,
	TOTAL_SIZE,
	ACCOUNT,
	ACTION_TYPE,
	ORDER_ID,
	SERVER_ORDER_ID,
	USERNAME,
	STATUS,
	ORDER_TYPE,
	STWL_PRICE,
	TIF,
	EXPIRE_DATE,
	CASH_VOLUME;

}
