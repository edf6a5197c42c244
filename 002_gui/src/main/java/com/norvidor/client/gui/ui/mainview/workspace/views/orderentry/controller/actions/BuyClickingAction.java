/*
 * Swing action that switches the order view to BUY_CLICKING_MODE once the parent's order-entry
 * checks pass. Unlike BuyAction it has no CPX check; its work is likewise deferred through
 * invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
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

public class BuyClickingAction extends OrderEnterAction implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(BuyClickingAction.class);
    private OrderController controller;

    public BuyClickingAction(OrderController controller) {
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
        super.actionPerformed(event);
          try {
            // The product is read only to name it in the failure message, yet a failed lookup also
            // skips the mode switch.
            IProduct prod = controller.getSelectedProduct();

            if(canContinue()){
                controller.changeActiveMode(ActionMode.BUY_CLICKING_MODE);
            }else{
                InternalEventService intEventSrv = InternalEventService.getInstance();
                log.error("Possible programming error, check please.");
                intEventSrv.publish(new StatusMessageEvent("Instrumento '" + prod.getId() + "' no habilitado para realizar una orden LMT-IOC."));
            }
          } catch (ApplicationException e) {
            log.error("", e);
          }
    }
}
