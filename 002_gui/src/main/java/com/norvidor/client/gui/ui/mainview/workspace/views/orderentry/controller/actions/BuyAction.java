/*
 * Swing action that switches the order view to buy mode after the parent's order-entry checks,
 * with the work deferred through invokeLater. During the CPX phase it publishes a refusal and
 * stops. When canContinue is false, it reports the selected product as not enabled for an LMT-IOC
 * order.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuyAction extends OrderEnterAction implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(BuyAction.class);
    private OrderController controller;

    public BuyAction(OrderController controller) {
        super(controller);
        this.controller = controller;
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

    private void doActions(ActionEvent event) {
        // The parent's checks run before the product lookup, so they happen even when the CPX
        // refusal follows.
        super.actionPerformed(event);
          try {
            IProduct prod = controller.getSelectedProduct();

               // The CPX refusal returns before canContinue is read, so in that phase this message
               // is shown instead of the not-enabled one.
               if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())){ 
                   InternalEventService.getInstance().publish(new StatusMessageEvent("No es posible realizar esta acci\u00f3n durante la fase CPX."));
                   return;
               }

            if(canContinue()){
                    controller.changeActiveMode(ActionMode.BUY_MODE);
                    
            }else{
                InternalEventService intEventSrv = InternalEventService.getInstance();
                intEventSrv.publish(new StatusMessageEvent("Instrumento '" + prod.getId() + "' no habilitado para realizar una orden LMT-IOC."));
            }
            
          } catch (ApplicationException e) {
            log.error("", e);
          }
    }
}
