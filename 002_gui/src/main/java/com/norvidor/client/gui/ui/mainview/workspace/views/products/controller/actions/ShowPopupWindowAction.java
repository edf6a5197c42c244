/*
 * Action that opens the view's popup menu at offset (50, 50) from the view's top-left corner.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions;

import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowPopupWindowAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private View view = null;

	public ShowPopupWindowAction(View view) {
		this.view = view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The view must also be a Component, or this cast throws ClassCastException.
		view.getPopup().show((Component) view, 50, 50);
	}

}
