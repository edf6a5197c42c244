package com.norvidor.client.gui.ui.arch.controller;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JSplitPane;

public class DivideHorizontalAction extends AbstractAction {

	/**
	 * Panel associated.
	 */
	private final View panel;

	/**
	 * Constructor that receive the associate panel.
	 * 
	 * @param pn panel
	 */
	public DivideHorizontalAction(View pn) {
		// The view is fixed for the action's lifetime; each view needs its own instance.
		this.panel = pn;
		// name and tooltip come from the resource bundle
		putValue(Action.NAME, Lang.instance().getLocalString(getClass().getSimpleName() + ".name"));
		putValue(Action.SHORT_DESCRIPTION, Lang.instance().getLocalString(getClass().getSimpleName() + ".desc"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// VERTICAL_SPLIT stacks the two halves top and bottom, so the dividing line runs
		// horizontally, which matches this action's name.
		this.panel.divide(JSplitPane.VERTICAL_SPLIT);
	}

}
