/*
 * A limit-order row that also carries a stop price; setStopPriceString stores the raw string under
 * OrderProperty.STWL_PRICE through the inherited setValue.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;

public class StopLimitOrderRow extends LimitTradeOrderRow {

    public StopLimitOrderRow(TradeOrder to) {
        super(to);
    }

    public void setStopPriceString(String value) {
        setValue(OrderProperty.STWL_PRICE, value);
    }
}
