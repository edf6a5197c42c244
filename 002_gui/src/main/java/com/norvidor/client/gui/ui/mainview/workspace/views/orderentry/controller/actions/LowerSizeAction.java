/*
 * Size action built on AbstractSizeAction whose own actionPerformed handler does no work when the
 * action fires.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class LowerSizeAction extends AbstractSizeAction implements Action {

	private static final long serialVersionUID = -2573738858646688236L;

	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
