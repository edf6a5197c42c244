/*
 * Builds day limit orders from spreadsheet rows and decides whether each one is new or replaces an
 * earlier order on the same product, account and side. build polls the oldest client order id
 * queued under that key in the shared LimitOrdersConfirmed instance. If the order service still
 * has that order and it is cancellable, the new order is wrapped as its replacement; otherwise it
 * is kept as a plain new order. Either way the new order's id is queued under the key, and the
 * lists built up are read through the massive getters until reset.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.exceptions.ExcelContributionException;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builder de ordenes LIMIT.
 */
public class LimitOrderBuilder extends AbstractOrderBuilder {

    private static final Log log = LogFactory.getLog(LimitOrderBuilder.class);
    /**
     * New orders without a predecessor; cleared by reset.
     */
    private Collection<TradeOrder> orders = new ArrayList<TradeOrder>();
    /**
     * Pairs of a new order and the client order id it supersedes.
     */
    private Collection<ReplaceOrderWrapper> replaceOrders = new ArrayList<ReplaceOrderWrapper>();

    private Collection<TradeOrder> cancelOrders = new ArrayList<TradeOrder>();
    /**
     * Exact number of map keys build accepts; extra or missing keys fail before any lookup.
     */
    private final static int ARGS_QTY = 6;
    private LimitOrdersConfirmed limitOrdersSingleton = LimitOrdersConfirmed.getInstance();

    public LimitOrderBuilder(ActionType action, ActionProcessor processor, Hashtable ordersBuffer) {
        super(action);
    }

    /**
     * @param args Los argumentos con la información necesaria para construir una orden
     * @return la orden construida, o null si el producto no está en una fase adecuada
     * @throws ExcelContributionException en caso de error
     */
    @SuppressWarnings( { "unchecked" })
    public TradeOrder build(Map args) throws ExcelContributionException {

        if (args.keySet().size() != ARGS_QTY) {
            throw new ExcelContributionException("Cantidad de argumentos inválida. Se esperaban " + ARGS_QTY);
        }

        final Product product = (Product) args.get("product");
        if (!isAvailable(product)) {
            log.info("El producto se encuentra en una fase no adecuada para enviar una orden Limit");
            return null;
        }
        // The Float goes through its decimal string so BigDecimal keeps the value as typed: 10.1f
        // becomes 10.1, whereas new BigDecimal(double) on the same float would give
        // 10.1000003814697265625. The price entry must be a Float and the size a BigDecimal, or
        // the casts throw.
        String priceStr = Float.toString(((Float) args.get("price")).floatValue());
        BigDecimal priceBg = new BigDecimal(priceStr);
        final Price price = new Price(priceBg);
        final Size size = new Size((BigDecimal) args.get("size"));
        final Account account = (Account) args.get("account");
        final String orderType = ActionProcessor.getActionBuySell((String) args.get("accion"));

        try {

            final OrderService orderService = ServiceManager.getInstance().getService(OrderManager.class);
            TradeOrder order;
            // la clave es product_id + comitente + action
            String entry = product.getId() + account.getID() + orderType;
            // Polling removes the previous id, so each earlier order is considered for replacement
            // only once. For example, the first build for a key queues A; the second polls A and,
            // if A is cancellable, sends B as its replacement, leaving only B queued.
            String lastOrderId = limitOrdersSingleton.getAndRemovePreviousOrderIdToCancel(entry);
            TradeOrder orderBefore = null;
            if(lastOrderId != null) {
                try {
                    // An id the order service cannot find is treated as if there were no previous
                    // order.
                    orderBefore = orderService.getOrderByClOrdId(lastOrderId);
                } catch (NoSuchOrderException e) { //Caso en que no encuenta la orden
                    // no hacer nada
                }
            }
            order = orderService.buildLimitPriceOrder(OrderTif.getOrderTif(TIF.DAY), action,
                product.getSegment().getExchangeCode(), size, price, account, product.getId(), true, true, false, null, false);
            // A predecessor that is not cancellable leads to a plain new order instead of a
            // replacement.
            if(orderBefore != null && orderBefore.isCancellable()) {
                addReplaceOrderTo(order, lastOrderId);
                limitOrdersSingleton.addNewOrderId(entry, order.getClientOrderID());
            } else {
                addOrderTo(order);
                limitOrdersSingleton.addNewOrderId(entry, order.getClientOrderID());
            }
            return order;
        } 
        catch (ServiceException e) {
            throw new ExcelContributionException(e.getMessage());   
        } catch (ApplicationException e) {
            throw  new ExcelContributionException(e.getMessage());
        }
    }

    /**
     * Removes one specific id from the key's queue, so a later build or cancel for that key no
     * longer picks it up.
     */
    public void clearOrderId(String entry, String orderId) {
        limitOrdersSingleton.resetFinishedOrderId(entry, orderId);
    }

    private void addReplaceOrderTo(TradeOrder order, String lastOrderId) {
        final ReplaceOrderWrapper req = new ReplaceOrderWrapper(order, lastOrderId);
        replaceOrders.add(req);
    }

    private void addOrderTo(TradeOrder order) {
        orders.add(order);
    }

    public Collection<TradeOrder> getMassiveLimitAndMarketOrders() {
        return orders;
    }

    public Collection<ReplaceOrderWrapper> getMassiveReplaceOrders() {
        return replaceOrders;
    }

    /**
     * The getters return these same collections, so anything a caller still holds from them is
     * emptied too.
     */
    public void reset() {
        orders.clear();
        replaceOrders.clear();
    }

    public Collection<TradeOrder> getMassiveCancelOrders() {
        return cancelOrders;
    }
}
