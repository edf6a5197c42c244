/*
 * Swing action for cancelling the selected product's buy orders. Deferred through invokeLater, it
 * first runs the parent's checks. In the CPX phase it publishes a one-space status message without
 * stopping. Then, if canContinue allows, it either cancels at once or opens bid-out mode so the
 * user can choose. Outcomes that need no view change are reported as status messages.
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

public class BidOutAction extends OrderOutAction implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(BidOutAction.class);

    public BidOutAction(OrderController controller) {
        super(controller);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                doActions(e);
            }
        });
    }

    /**
     * The CPX lookup has its own try block, so a failure to read the product is logged and the
     * cancel flow still runs.
     */
    private void doActions(ActionEvent e){
        super.actionPerformed(e);
          try {
            IProduct prod = controller.getSelectedProduct();

             if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())){ 
               sendMessage(" ");
             }
           } catch (ApplicationException ex) {
             log.error("",ex);
           }
          
        if (!canContinue()) {
            return;
        } else {
            try {
                // The check, the order list and the cancel call all use the same pCode and the
                // side "BUY".
                if(controller.hasCancellableOrders(pCode , "BUY")) {
                    
                    List<TradeOrder> cancelOrders = controller.getCancellableOrders(pCode,"BUY");
                    // Direct cancellation needs exactly one cancellable order and the confirmation
                    // setting off. One order with confirmation off is cancelled now; three orders,
                    // or one order with confirmation on, lead to BID_OUT_MODE.
                    if (cancelOrders.size() == 1 && getCancelConfirmationValue() == false) {
                        controller.cancelOrdersForProduct(pCode, "BUY");
                    } else {
                    
                        controller.changeActiveMode(ActionMode.BID_OUT_MODE);
                    }
                }  else {
                    sendMessage("El instrumento seleccionado no posee \u00f3rdenes \n para cancelar");
                }   
            } catch (ApplicationException e1) {
                    log.error("", e1);
                    sendMessage("No se pudieron verificar o cancelar las \u00f3rdenes \n del instrumento seleccionado");
            }
        }
    }
    
    /**
     * Publishes the text as a StatusMessageEvent through the shared InternalEventService.
     */
    private void sendMessage(String msg) {
        InternalEventService intEventSrv = InternalEventService.getInstance();
        intEventSrv.publish(new StatusMessageEvent(msg));
    }
    
}
