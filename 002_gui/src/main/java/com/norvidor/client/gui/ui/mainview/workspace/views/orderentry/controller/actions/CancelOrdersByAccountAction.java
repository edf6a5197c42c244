/*
 * Swing action that cancels orders for the model's selected account through OrderController. It
 * extends AbstractAction directly, so none of the order-entry checks used by the other actions run
 * here. In the CPX phase it only publishes a one-space status message before cancelling. Errors
 * appear in a modal error dialog rather than as status messages.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.OrderViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CancelOrdersByAccountAction  extends AbstractAction implements ActionListener { 
    private static final long serialVersionUID = 1L;
    private OrderController controller = null;

    public CancelOrdersByAccountAction(OrderController controller) {
        super();
        this.controller = controller;
    }
    
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // If getSelectedProduct fails, control jumps straight to the dialog, so no
                // cancellation is attempted.
                try {
                    IProduct prod = controller.getSelectedProduct();

                    if(TradingSessionPhase.CPX.equals(prod.getTradingSession().getPhase())){
                        InternalEventService.getInstance().publish(new StatusMessageEvent(" "));
                    }
                    controller.cancelOrdersForSelectedAccount();
                } catch (ApplicationException e1) {
                    // The dialog is parented to the window that holds the order view, found
                    // through the controller's view. Its title is the localized
                    // cancellation-by-account title, and its text is the exception's localized
                    // message.
                    OrderViewImpl view = (OrderViewImpl) controller.getView();
                    Frame parent = (Frame) view.getTopLevelAncestor();
                    JOptionPane.showMessageDialog(parent, e1.getLocalizedMessage(), 
                        Lang.instance().getLocalString(I18N.orderCancellationByAccount_title),
                        JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

}
