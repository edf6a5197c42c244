/*
 * Forwards an account picked in an account combo box to the order controller, ignoring events
 * where the combo has no selection.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ChangeAccountAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private OrderController controller;

	public ChangeAccountAction(OrderController controller) {
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be an AccountCombo; a null selection leaves the controller's
		// current account unchanged.
		AccountCombo combo = (AccountCombo) e.getSource();
		Account account = combo.getSelection();

		if (account != null) {
			controller.changeSelectedAccount(account);
		}
	}

}
