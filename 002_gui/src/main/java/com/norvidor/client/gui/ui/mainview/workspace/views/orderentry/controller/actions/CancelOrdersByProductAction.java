package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action for cancel all orders for a specific instrument/contract/product and
 * a specific side.
 *
 */
public class CancelOrdersByProductAction extends AbstractAction
                                         implements ActionListener {

    private static final long serialVersionUID = 1L;

    private String side;
    private OrderController controller;

    public CancelOrdersByProductAction(OrderController controller) {
        this.controller = controller;
    }

    /**
     * Set the side of the action.
     * @param panelMode should be one of ActionMode.BID_OUT_MODE | ActionMode.OFFER_OUT_MODE
     */
    public void setSide(ActionMode panelMode) {
        // The side is resolved once here and read later by actionPerformed, so setSide must run
        // before the action fires. Any mode other than the two Out modes stores the empty string.
        this.side = getSideFor(panelMode);
    }

    /**
     * @return String, "" if the panelMode does not represent an Out.
     */
    private String getSideFor(ActionMode panelMode) {
        // A null mode maps to the empty string instead of throwing.
        if (panelMode == null) return "";
        else if (panelMode == ActionMode.BID_OUT_MODE) return "BUY";
        else if (panelMode == ActionMode.OFFER_OUT_MODE) return "SELL";
        else return "";
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancellation runs on a later pass of the event queue. If the product lookup or cancel
        // throws, the stack trace is printed, an error dialog is shown and the mode is not reset.
        SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                try {
                    String pCode = controller.getSelectedProduct().getId();
                    controller.cancelOrdersForProduct(pCode, side);
                    // SELECTION_MODE is restored only after the cancel call returns without an
                    // exception.
                    controller.changeActiveMode(ActionMode.SELECTION_MODE);
                } catch (ApplicationException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

}
