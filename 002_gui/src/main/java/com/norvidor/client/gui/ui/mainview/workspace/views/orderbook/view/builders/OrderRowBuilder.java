/*
 * Picks the table-row builder for an order by the order's runtime class and hands the order to it.
 * One shared instance fills a class-to-builder map with seven singleton builders when it is
 * created. buildTradeOrderRow finds the builder through getRowBuilderFor and then calls it, so an
 * order type with no entry fails before any row is built.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.MarketLimitOrder;
import com.norvidor.client.arch.common.order.MarketOrder;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.StopLimitOrder;
import com.norvidor.client.arch.common.order.StopMarketOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.exceptions.NoSuchBuilderException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;

import java.util.HashMap;
import java.util.Map;

public class OrderRowBuilder {
    /**
     * Keys are exact order classes, and lookups never walk up the class hierarchy.
     */
    private Map<Class<? extends SimpleOrder>, RowBuilder> builders = null;

    private OrderRowBuilder() {
        builders = new HashMap<>();
        builders.put(LimitOrder.class, LimitOrderRowBuilder.getInstance());
        builders.put(MarketOrder.class, MarketOrderRowBuilder.getInstance());
        builders.put(MarketLimitOrder.class, MarketLimitOrderRowBuilder.getInstance());
        builders.put(StopMarketOrder.class, StopMarketOrderRowBuilder.getInstance());
        builders.put(StopLimitOrder.class, StopLimitOrderRowBuilder.getInstance());
        builders.put(StopLimitMervalOrder.class, StopLimitMervalOrderRowBuilder.getInstance());
        builders.put(BlockTradeOrder.class, BlockTradeOrderRowBuilder.getInstance());
    }

    private static final OrderRowBuilder instance = new OrderRowBuilder();

    public static OrderRowBuilder getInstance() {
        return instance;
    }

    /**
     * Returns the live map, so any entry a caller adds or removes changes what getRowBuilderFor
     * finds.
     */
    public Map<Class<? extends SimpleOrder>, RowBuilder> getBuilders() {
        return builders;
    }

    /**
     * Matches obj.getClass() exactly, so a subclass of a registered order class raises
     * NoSuchBuilderException unless it has its own entry. A null obj fails with
     * NullPointerException before the lookup.
     */
    public RowBuilder getRowBuilderFor(Object obj) throws NoSuchBuilderException {
        RowBuilder builder = builders.get(obj.getClass());
        if (builder == null) {
            throw new NoSuchBuilderException();
        }
        return builder;
    }

    public TradeOrderRow buildTradeOrderRow(TradeOrder order) throws NoSuchBuilderException {
        return getRowBuilderFor(order).buildTradeOrderRow(order);
    }
}
