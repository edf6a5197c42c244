/*
 * Size action built on AbstractSizeAction; its actionPerformed handler is empty, so firing it
 * changes nothing here.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class RiseSizeAction extends AbstractSizeAction implements Action {

	private static final long serialVersionUID = 6268490543004154296L;

	@Override
	public void actionPerformed(ActionEvent e) {

	}

}
