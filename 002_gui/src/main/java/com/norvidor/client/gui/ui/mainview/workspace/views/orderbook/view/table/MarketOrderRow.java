/*
 * Simple-price row for a market order whose PRICE cell reads "MKT" once the base constructor has
 * created the cells.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;

public class MarketOrderRow extends SimplePriceOrderRow {

    public MarketOrderRow(TradeOrder to) {
        super(to);
        this.setValue(OrderProperty.PRICE, "MKT");
    }
}
