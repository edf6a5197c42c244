/*
 * Contract for turning one trade order into a table row, with the implementation chosen per order
 * class.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;

public interface RowBuilder {
    public TradeOrderRow buildTradeOrderRow(TradeOrder order);
}
