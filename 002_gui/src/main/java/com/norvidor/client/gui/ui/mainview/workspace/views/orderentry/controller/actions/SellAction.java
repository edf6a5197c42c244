/*
 * Opens the sell entry mode for the selected product, refusing during the CPX trading session
 * phase. The work is queued on the Swing event queue, and OrderEnterAction validation runs with
 * the account check. The resulting canContinue flag chooses between SELL_MODE and a status message
 * naming the product.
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

public class SellAction extends OrderEnterAction implements ActionListener {

	private static final Log log = LogFactory.getLog(SellAction.class);
    private static final long serialVersionUID = 1L;
	/**
	 * The same controller passed to the superclass, held again in a private field.
	 */
	private OrderController controller;

	public SellAction(OrderController controller) {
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
            IProduct prod = controller.getSelectedProduct();
            // The CPX check comes before canContinue, so during CPX the mode never changes, even
            // for a product that passed validation.
            if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())) {
                InternalEventService.getInstance().publish(new StatusMessageEvent("No es posible realizar esta acción durante la fase CPX."));
                return;
            }
            if (canContinue()) {
                controller.changeActiveMode(ActionMode.SELL_MODE);
            } else {
                InternalEventService intEventSrv = InternalEventService.getInstance();
                intEventSrv.publish(new StatusMessageEvent("Instrumento '" + prod.getId() + "' no habilitado para realizar una orden LMT-IOC."));
            }
        } catch (ApplicationException e) {
            // Failures to read the product or its session are only logged.
            log.error("", e);
        }
    }
}
