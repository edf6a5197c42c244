/*
 * Opens the sell clicking mode for the selected product after OrderEnterAction validation, without
 * the CPX phase check that SellAction applies. The handler is queued on the Swing event queue and
 * runs validate(true) through the superclass. It then switches to SELL_CLICKING_MODE when
 * canContinue is true, or publishes a status message naming the product otherwise.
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

public class SellClickingAction extends OrderEnterAction implements ActionListener {
	
	private static final Log log = LogFactory.getLog(SellClickingAction.class);
    private static final long serialVersionUID = 1L;
	/**
	 * The same controller given to the superclass, held again in a private field.
	 */
	private OrderController controller; 
	
	public SellClickingAction(OrderController controller) {
		super(controller);
		this.controller = controller;
	}
	
    public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                doActions(e);
            }
        });
    }

    private void doActions(ActionEvent event) {
            super.actionPerformed(event);
            try {
                // The product is read before the flag check, and its ID is used only by the
                // refusal message.
                IProduct prod = controller.getSelectedProduct();
                if (canContinue()) {
                    controller.changeActiveMode(ActionMode.SELL_CLICKING_MODE);
                } else {
                    InternalEventService intEventSrv = InternalEventService.getInstance();
                    intEventSrv.publish(new StatusMessageEvent("Instrumento '" + prod.getId() + "' no habilitado para realizar una orden LMT-IOC."));
                }
            } catch (ApplicationException e) {
                log.error("", e);
            }
    }
}
