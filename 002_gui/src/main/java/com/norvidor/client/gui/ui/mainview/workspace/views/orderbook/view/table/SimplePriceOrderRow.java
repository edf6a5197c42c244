/*
 * A table row whose price and iceberg cells are kept as order properties. Both setters store the
 * raw string through setValue, under OrderProperty.PRICE and OrderProperty.ICEBERG.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;

public class SimplePriceOrderRow extends AbstractTradeOrderRow {

    public SimplePriceOrderRow(TradeOrder to) {
        super(to);
    }

    @Override
    public void setPriceString(String value) {
        setValue(OrderProperty.PRICE, value);
    }

    @Override
    public void setIceberg(String value) {
        setValue(OrderProperty.ICEBERG, value);
    }
}
