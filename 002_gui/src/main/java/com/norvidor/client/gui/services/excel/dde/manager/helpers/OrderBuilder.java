package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.gui.ui.exceptions.ExcelContributionException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface OrderBuilder {

    /**
     * Implementations here return null when nothing should be sent for these arguments.
     */
    TradeOrder build(Map args) throws ExcelContributionException;

    /**
     *
     * @return Todas las ordenes LIMIT o MARKET
     */
    Collection<TradeOrder> getMassiveLimitAndMarketOrders();

    /**
     * Todas las ordenes de reemplazo, junto con la orden a cancelar
     */
    Collection<ReplaceOrderWrapper> getMassiveReplaceOrders();

    /**
     * @return las ordenes que se deben cancelar.
     */
    public Collection<TradeOrder> getMassiveCancelOrders();

    void setPhasesAvailables(Set<TradingSessionPhase> phases);

    /**
     * Clears what build collected between batches. The getters return the builder's live
     * collections, not snapshots.
     */
    void reset();
}
