/*
 * A localized Swing action that, when fired, asks its view to enlarge its font, mirroring the
 * decrease-font action.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class IncreaseFontAction extends AbstractAction implements
				javax.swing.Action {
	private static final long serialVersionUID = 1L;
	private View view;
	
	public IncreaseFontAction(View view) {
		super(Lang.instance().getLocalString(
				IncreaseFontAction.class.getSimpleName() + ".name"));
		this.view = view;
		// The tooltip key uses the runtime class name, so a subclass would look up its own ".desc"
		// string while keeping this class's ".name" label.
		this.putValue(Action.SHORT_DESCRIPTION, Lang.instance().getLocalString(
				this.getClass().getSimpleName() + ".desc"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		view.increaseFontSize();

	}

}
