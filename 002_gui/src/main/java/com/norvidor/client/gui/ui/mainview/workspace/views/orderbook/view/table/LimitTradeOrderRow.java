/*
 * Limit-order row that adds nothing to SimplePriceOrderRow; it only passes the order through.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.TradeOrder;

public class LimitTradeOrderRow extends SimplePriceOrderRow {

    public LimitTradeOrderRow(TradeOrder to) {
        super(to);
    }
}
