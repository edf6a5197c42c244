/*
 * Builds cancel requests for one side of the book from spreadsheet rows. build first checks the
 * product's trading phase against the set given by setPhasesAvailables. It then forms a key from
 * the product id, account id and buy/sell string, and reads the oldest client order id stored
 * under that key in the shared LimitOrdersConfirmed instance. The matching order is returned and
 * also added to a list that getMassiveCancelOrders exposes until reset. The limit, market and
 * replace getters always return empty lists.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.exceptions.ExcelContributionException;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builder de ordenes de cancelación.
 *
 */
public class CancelOrderBuilder implements OrderBuilder {

    private static final Log log = LogFactory.getLog(CancelOrderBuilder.class);

    /**
     * Grows with each successful build and is emptied only by reset, so orders pile up across
     * builds until it is called.
     */
    private Collection<TradeOrder> cancelOrders = new ArrayList<TradeOrder>();
    /**
     * Same process-wide instance that LimitOrderBuilder writes to, which is how a cancel finds the
     * ids of earlier limit orders.
     */
    private LimitOrdersConfirmed limitOrdersSingleton = LimitOrdersConfirmed.getInstance();
    /**
     * Null means no phase restriction; see isAvailable.
     */
    private Set<TradingSessionPhase> phases;

    CancelOrderBuilder(ActionType action, ActionProcessor processor, Hashtable ordersBuffer) {
    }

    /**
     * @param args     Los argumentos con la información necesaria para construir una orden
     * @return la orden a cancelar, o null si no hay ninguna
     * @throws ExcelContributionException en caso de error
     */
    @SuppressWarnings( { "unchecked" })
    public TradeOrder build(Map args) throws ExcelContributionException {

        final Product product = (Product) args.get("product");
        if (!isAvailable(product)) {
            log.info("El producto se encuentra en una fase no adecuada para enviar una cancelacion");
            return null;
        }
        final Account account = (Account) args.get("account");
        String orderType = ActionProcessor.getActionBuySell((String) args.get("accion"));

        try {

            TradeOrder order = null;
            String orderId;
            // The ids are joined without separators, and the key must be formed exactly as in
            // LimitOrderBuilder or the lookup finds nothing.
            String entry = product.getId() + account.getID() + orderType;
            final OrderService orderService = ServiceManager.getInstance().getService(OrderManager.class);

            // Peeks rather than polls, so the id stays queued and a later limit build for the same
            // key can still take it as the order to replace.
            orderId = limitOrdersSingleton.getPreviousOrderIdToCancel(entry);

            if(orderId != null) {
                try {
                    order = orderService.getOrderByClOrdId(orderId);
                    // Added before being returned, so the order is both the return value and part
                    // of the massive cancel list.
                    cancelOrders.add(order);
                } catch (NoSuchOrderException e) { // info: caso en que no encuentra orden -> no cancela nada.
                    // no hago nada
                }
            }
            
            // Null when no id is queued for the key or the order service does not know the queued
            // id.
            return order;

        } 
        catch (ServiceException e) {
            throw new ExcelContributionException(e.getMessage());   
        } catch (Exception e) {
            // Any other failure, such as a null account making the key concatenation throw, is
            // rethrown as ExcelContributionException carrying only the message.
            throw new ExcelContributionException(e.getMessage());
        }
    }

    public Collection<TradeOrder> getMassiveLimitAndMarketOrders() {
        return Collections.emptyList();
    }

    public Collection<ReplaceOrderWrapper> getMassiveReplaceOrders() {
        return Collections.emptyList();
    }

    public void reset() {
        cancelOrders.clear();
    }

    public Collection<TradeOrder> getMassiveCancelOrders() {
        return cancelOrders;
    }

    public void setPhasesAvailables(Set<TradingSessionPhase> phases) {
        this.phases = phases;
    }

    /**
     * Returns true when no phase set was configured, and otherwise true only if the product's
     * current session phase is in the set. A null product or trading session raises
     * NullPointerException, which is mapped to false.
     */
    private boolean isAvailable(Product product) {

        try {
            if (phases == null) {
                return true;
            } else {
                return phases.contains(product.getTradingSession().getPhase());
            }

        } catch (NullPointerException e) {
            // a veces el product.getTradingSession() da Null
            return false;
        }
    }

}
