/*
 * Picks the cell font for an order row: the out-partially-filled font when the status is that
 * exact shared instance, otherwise the plain font.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.OutPartiallyFilled;
import com.norvidor.client.gui.ui.comp.view.FontSettings;

import java.awt.Font;

public class OrderStoreFontProvider {
	
	public Font getFont(TradeOrder order) {
		if (order.getStatus() == OutPartiallyFilled.getInstance()) 
			return FontSettings.ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND;
		else
			return FontSettings.PLAIN_FONT;
	}
	
}
