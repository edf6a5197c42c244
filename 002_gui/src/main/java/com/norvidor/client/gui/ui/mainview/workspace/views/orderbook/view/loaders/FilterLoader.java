/*
 * Collects string values for filters, either by a bulk load or order by order, and can be read
 * back or cleared.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.loaders;

import com.norvidor.client.arch.common.order.TradeOrder;

import java.util.Collection;

public interface FilterLoader {
    void loadFiltersData();

    Collection<String> getData();

    void clearData();

    void addOrderData(TradeOrder order);
}
