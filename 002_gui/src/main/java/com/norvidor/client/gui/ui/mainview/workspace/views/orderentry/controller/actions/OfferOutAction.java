/*
 * Handles a sell-side cancel request for the selected product. After OrderOutAction records the
 * product code and sets canContinue, it asks the controller for cancellable SELL orders. A single
 * order with the confirmation preference off is cancelled at once; otherwise the view enters
 * OFFER_OUT_MODE so the user picks what to cancel. When there are no such orders, or the lookup or
 * cancel fails, only a status message is published.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An action for a <b>Sell</b> order cancellation.
 * If there is only one SELL order for the selected contract and
 * the corresponding preference is set, then <code>actionPerformed</code> will
 * send a cancellation without asking the user.
 *
 */
public class OfferOutAction extends OrderOutAction implements ActionListener {

    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(OfferOutAction.class);

    public OfferOutAction(OrderController controller) {
        super(controller);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                doActions(e);
            }
        });
    }
    
    private void doActions(ActionEvent e) {
        // Must run first because it fills pCode and canContinue, and both are read below.
        super.actionPerformed(e);
        try {
            IProduct prod = controller.getSelectedProduct();
            if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())) {
                sendMessage(" ");
            }
        } catch (ApplicationException ex) {
            log.error("", ex);
        }
        // canContinue is false when no product could be read, and in that case the superclass has
        // already shown an error dialog.
        if (!canContinue()) return;
        try {
            if (controller.hasCancellableOrders(pCode, "SELL")) {
                List<TradeOrder> cancelOrders = controller.getCancellableOrders(pCode, "SELL");
                // Example: with one SELL order and a confirmation value of false, the order is
                // cancelled with no prompt. False is also what getCancelConfirmationValue returns
                // when reading the preference fails. Two orders fail the size check and go to
                // OFFER_OUT_MODE.
                if (cancelOrders.size() == 1 && !getCancelConfirmationValue()){
                    controller.cancelOrdersForProduct(pCode, "SELL");
                }
                else {
                    controller.changeActiveMode(ActionMode.OFFER_OUT_MODE);
                    sendMessage("              ");
                }
            } else {
                sendMessage("El instrumento seleccionado no posee \u00f3rdenes \n para cancelar");
            }
        } catch (ApplicationException e1) {
            log.error("", e1);
            sendMessage("No se pudieron cancelar las \u00f3rdenes del instrumento seleccionado");
        }
    }

    /**
     * Posts the text as a StatusMessageEvent on the internal event service, where status listeners
     * receive it.
     */
    private void sendMessage(String msg) {
        InternalEventService.getInstance().publish(new StatusMessageEvent(msg));
    }
}
