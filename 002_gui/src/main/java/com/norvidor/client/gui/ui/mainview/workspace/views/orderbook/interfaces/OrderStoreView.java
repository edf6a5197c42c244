package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.controller.OrderStoreController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;

import java.util.EnumSet;
import java.util.Set;

/**
 * View for the order book table to display on the GUI.
 */
public interface OrderStoreView extends View<OrderStoreController, OrderStoreModel> {

    /**
     * Interface fields are implicitly public static final, but these EnumSets are still mutable
     * and shared by every implementation. Columns are grouped here by the kind of value they hold:
     * numbers, times or dates.
     */
    Set<OrderProperty> numberCols = EnumSet.of(OrderProperty.CASH_VOLUME, OrderProperty.FILLED_SIZE, OrderProperty.ICEBERG,
            OrderProperty.PRICE, OrderProperty.REMAINING_SIZE, OrderProperty.STWL_PRICE, OrderProperty.TOTAL_SIZE,
            OrderProperty.WEIGHT_AVERAGE_FILL_PRICE);

    Set<OrderProperty> timeCols = EnumSet.of(OrderProperty.STAMP);

    Set<OrderProperty> dateCols = EnumSet.of(OrderProperty.EXPIRE_DATE);

    String ALL = "<ALL>";

    String FILTERS_KEY = "_filters";

    /**
     * DISCONNECTED and DISABLED are separate int codes, so any new code needs its own value.
     */
    public final static int DISCONNECTED = 0;

    public final static int DISABLED = 1;

    /**
     * Refresh this view.
     * 
     * @param order
     */
    void refreshOrderStoreView(final TradeOrder order);

    FilterKit getFilterKit();

    void loadData();

    /**
     * Remove orders from view.
     * 
     * @param orders
     */
    void removeOrders(final Object[] orders);

    /**
     * Remove single order from the view.
     * 
     * @param order the order to remove
     */
    void removeOrder(final TradeOrder order);

}
