/*
 * Returns the order entry view to SELECTION_MODE when fired. This is the same mode OutOkAction
 * switches to after a confirmed cancellation. It performs no checks and calls nothing else on the
 * controller.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class OrderCancelAction extends AbstractAction
                               implements ActionListener {

	private static final long serialVersionUID = 1L;
	private OrderController controller;

	public OrderCancelAction(OrderController controller) {
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.changeActiveMode(ActionMode.SELECTION_MODE);
	}
}
