/*
 * Reuses the column handlers of SimpleOrderRowHandler but replaces the one for PRICE_COL, so the
 * price of a market order row is always set to "MO" whatever value arrives.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;

public class MarketOrderRowHandler extends SimpleOrderRowHandler {

    class Handler_PRICE_COL implements ValueSetter {
        @Override
        public void setValue(String value, TradeOrderRow row) {
            row.setPriceString("MO");
        }
    }

    public MarketOrderRowHandler() {
        super.getColumnHandlers().put(OrderStoreViewImpl.PRICE_COL, new Handler_PRICE_COL());
    }
}
