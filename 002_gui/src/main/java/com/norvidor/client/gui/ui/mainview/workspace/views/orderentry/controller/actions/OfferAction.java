/*
 * Opens the offer entry mode for the selected product once the shared order entry validation
 * passes. The handler puts its work on the Swing event queue. It runs OrderEnterAction's
 * validation with the account check, then reads canContinue to decide whether to switch the
 * controller to OFFER_MODE.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OfferAction extends OrderEnterAction implements ActionListener {

	private static final Log log = LogFactory.getLog(OfferAction.class);
    private static final long serialVersionUID = 1L;
	/**
	 * The same controller instance given to the superclass, kept again in a private field here.
	 */
	private OrderController controller; 

	public OfferAction(OrderController controller) {
		super(controller);
		this.controller = controller;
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
        try {
            super.actionPerformed(e);
            IProduct prod = controller.getSelectedProduct();
            // In the CPX phase a single-space status message is published; unlike SellAction, the
            // offer flow still goes on to the canContinue check.
            if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())) {
                sendMessage(" ");
            }
        	if (canContinue()) {
        		controller.changeActiveMode(ActionMode.OFFER_MODE);
        	}
        } catch (ApplicationException ex) {
        	log.error("", ex);
        }
	}

}
