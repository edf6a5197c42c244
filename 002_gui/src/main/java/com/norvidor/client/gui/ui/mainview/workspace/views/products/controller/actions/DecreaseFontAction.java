/*
 * A Swing action whose label and tooltip come from the localized strings keyed by this class's
 * simple name plus ".name" and ".desc", and which, when fired, asks its view to shrink its font.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
* Action that decreases the font size of a view.
* 
*/
public class DecreaseFontAction extends AbstractAction implements
		javax.swing.Action {

	private static final long serialVersionUID = 1L;
	private View view;
	
	/**
	 * The view is held for the action's lifetime; actionPerformed ignores the event and only
	 * delegates to it.
	 */
	public DecreaseFontAction(View view) {
		super(Lang.instance().getLocalString(
				DecreaseFontAction.class.getSimpleName() + ".name"));
		this.view = view;
		this.putValue(Action.SHORT_DESCRIPTION, Lang.instance().getLocalString(
				DecreaseFontAction.class.getSimpleName() + ".desc"));
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		view.decreaseFontSize();
	}
}
