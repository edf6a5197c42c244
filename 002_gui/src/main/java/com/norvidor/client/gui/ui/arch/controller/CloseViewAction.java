package com.norvidor.client.gui.ui.arch.controller;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action that closes the associated view.
 */
@SuppressWarnings("serial")
public class CloseViewAction extends AbstractAction {

	/**
	 * Panel associated
	 */
	private final View<?,?> panel;

	public CloseViewAction(final View<?,?> pn) {
		this.panel = pn;
		// name and tooltip come from the resource bundle
		final Lang lang = Lang.instance();
		// Keys use the runtime simple class name, so a subclass looks up its own ".name" and
		// ".desc" entries, not this class's.
		putValue(Action.NAME, lang.getLocalString(getClass().getSimpleName() + ".name"));
		putValue(Action.SHORT_DESCRIPTION, lang.getLocalString(getClass().getSimpleName() + ".desc"));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// The constructor does not check pn, so a null view fails here on every action rather than
		// at construction.
		this.panel.close();
	}
}
