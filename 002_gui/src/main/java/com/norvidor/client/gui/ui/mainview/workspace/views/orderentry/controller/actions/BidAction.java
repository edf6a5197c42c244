/*
 * Swing action that switches the order view to bid mode after its parent's order-entry checks. The
 * work is deferred with SwingUtilities.invokeLater, so it runs on the event dispatch thread after
 * the current event finishes. In the CPX trading phase it publishes a one-space status message
 * through the inherited sendMessage and still goes on.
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

public class BidAction extends OrderEnterAction implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(BidAction.class);
    /**
     * Same controller the parent receives, kept in this class's own field.
     */
    private OrderController controller = null;

    public BidAction(OrderController controller) {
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

    /**
     * The parent's actionPerformed runs before canContinue is consulted. Any ApplicationException,
     * including one from getSelectedProduct, skips the mode switch and is only logged.
     */
    private void doActions(ActionEvent e) {
        try {
            super.actionPerformed(e);

            IProduct prod = controller.getSelectedProduct();

            if (TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())){ 
              sendMessage(" ");
            }
            
            if(canContinue()){
                controller.changeActiveMode(ActionMode.BID_MODE);
            }
        } catch (ApplicationException ex) {
            log.error("", ex);
        }
    }
}
