/*
 * Cancels the order chosen in a combo box after the user confirms. The work is queued on the Swing
 * event queue. It reads the selected TradeOrder and asks a yes/no question naming its server order
 * ID. On yes it cancels by client order ID and returns the view to SELECTION_MODE.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An action for a order cancellation.
 */
public class OutOkAction extends AbstractAction {
	private static final Log log = LogFactory.getLog(OutOkAction.class);
	protected OrderController controller;
	private JComboBox<?> combo;

	public OutOkAction() {
		
	}
	
	public OutOkAction(OrderController controller, JComboBox<?> combo) {
		this();
		this.controller = controller;
		this.combo = combo;
	}
	
	public void actionPerformed(ActionEvent e) {
		Runnable runa = new Runnable(){
			@Override
			public void run() {
			doActions(combo);
			}
		};
		SwingUtilities.invokeLater(runa);
    }

	private void doActions(JComboBox<?> combo) {
		int selIndex = combo.getSelectedIndex();
		// An index of -1 means nothing is selected, and the action then does nothing.
		if (selIndex >= 0) {
			try {
				TradeOrder opData = (TradeOrder) combo.getSelectedItem();
				int showConfirmDialog = JOptionPane.showConfirmDialog(null,
						"¿Está seguro de cancelar la orden " + opData.getServerOrderID() + "?",
						"Confirme la operación", JOptionPane.YES_NO_OPTION);
				if (showConfirmDialog == JOptionPane.YES_OPTION) {
					controller.cancelOrder(opData.getClientOrderID());
					controller.changeActiveMode(ActionMode.SELECTION_MODE);
				}
			} catch (ClassCastException cce) {
				log.info("", cce);
			} catch (ApplicationException ex) {
	        	log.error("", ex);
				JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
