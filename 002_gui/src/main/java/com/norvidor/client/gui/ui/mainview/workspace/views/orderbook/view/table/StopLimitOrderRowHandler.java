/*
 * Adds the stop-price column to the base column dispatch, for rows of stop-limit orders.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;

public class StopLimitOrderRowHandler extends SimpleOrderRowHandler {

    class Handler_STWL_PRICE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            ((StopLimitOrderRow) row).setStopPriceString(value);
        }
    }

    public StopLimitOrderRowHandler() {
        // The cast in Handler_STWL_PRICE_COL means any row passed for this column must be a
        // StopLimitOrderRow, or a ClassCastException follows.
        super.getColumnHandlers().put(OrderStoreViewImpl.STWL_PRICE_COL, new Handler_STWL_PRICE_COL());
    }
}
