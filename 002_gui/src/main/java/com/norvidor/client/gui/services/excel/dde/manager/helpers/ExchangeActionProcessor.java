/*
 * Configures an ActionProcessor for one exchange. The constructor registers cancel builders for
 * the BIDOUT and OFFEROUT actions in the inherited action map and lets cancels go out in four
 * session phases. It also narrows any SLOBID or SLOOFFER builder already registered to the Trading
 * phase only. Replace batches are sent as plain new orders through OrderManager.sendExcelOrders.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Procesador de acciones para Rofex.
 *
 *
 */
public class ExchangeActionProcessor extends ActionProcessor {

    /**
     * Constructor.
     */
    public ExchangeActionProcessor(){

        /*
         * Fases en las que es posible enviar una orden de cancelación.
         */
        final Set<TradingSessionPhase> phases = EnumSet.of(TradingSessionPhase.PreTrading,
            TradingSessionPhase.Trading, TradingSessionPhase.PostTrading, TradingSessionPhase.AfterHour);

        // configuración de orden de cancelación de compra
        final CancelOrderBuilder cancelBuy = new CancelOrderBuilder(BuyAction.getInstance(), this, orderBuffer);
        cancelBuy.setPhasesAvailables(phases);
        actions.put("BIDOUT", cancelBuy);

        // configuración de orden de cancelación de venta
        final CancelOrderBuilder cancelSell = new CancelOrderBuilder(SellAction.getInstance(), this, orderBuffer);
        // Both cancel builders share the same phase set instance.
        cancelSell.setPhasesAvailables(phases);
        actions.put("OFFEROUT", cancelSell);

        // The superclass constructor has already run, so these keys exist only if it registered
        // them; keys that are missing are left alone.
        if(actions.containsKey("SLOBID") || actions.containsKey("SLOOFFER")) { // mercado abierto
            final Set<TradingSessionPhase> phasesInput = EnumSet.of(TradingSessionPhase.Trading);
            if(actions.containsKey("SLOBID")) {
                actions.get("SLOBID").setPhasesAvailables(phasesInput);
            }
            if(actions.containsKey("SLOOFFER")) {
                actions.get("SLOOFFER").setPhasesAvailables(phasesInput);
            }
        }
    }

    protected void sendMassiveReplaceOrders(Collection<ReplaceOrderWrapper> tradeOrders) throws ApplicationException {
        try {
            // Holding the collection's monitor stops other code that synchronizes on the same
            // collection from changing it while it is copied and sent.
            synchronized (tradeOrders) {
                log.debug("RofexActionProcessor solo New");
                // Only the new order of each wrapper is collected; the cancel id carried by
                // ReplaceOrderWrapper is not read here, so the whole batch goes out as new orders.
                List<TradeOrder> newOrders = new ArrayList<TradeOrder>();
                final OrderManager orderService = ServiceManager.getInstance().getService(OrderManager.class);
                Iterator<ReplaceOrderWrapper> iter = tradeOrders.iterator();

                while (iter.hasNext()) {
                    final ReplaceOrderWrapper replOrder = iter.next();
                    final TradeOrder newOrder = replOrder.getOrder();
                    newOrders.add(newOrder);
                }
                orderService.sendExcelOrders(newOrders);

            }
        } catch (ServiceException e) {
            // The suffix tags this failure point in the resulting message.
            throw new ApplicationException(e.getMessage() + " - cod 00035");
        }
    }
}
