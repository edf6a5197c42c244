/*
 * Swing action that asks its view to apply bold font when triggered. Its label and tooltip come
 * from localized strings.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class BoldFontAction extends AbstractAction implements Action {
	private static final long serialVersionUID = 1L;
	private View view;
	
	public BoldFontAction(View view) {
		// The label key is the simple class name plus ".name", and the tooltip key is the same
		// name plus ".desc".
		super(Lang.instance().getLocalString(BoldFontAction.class.getSimpleName()+".name"));
		this.view = view;
		putValue(SHORT_DESCRIPTION, Lang.instance().getLocalString(BoldFontAction.class.getSimpleName()+".desc"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		view.applyBoldFont();
	}

}
