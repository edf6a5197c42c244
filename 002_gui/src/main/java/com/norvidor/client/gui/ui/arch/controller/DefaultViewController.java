package com.norvidor.client.gui.ui.arch.controller;

import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

/**
 * Base controller of every view. It holds the view and its model; the view registers it as its
 * mouse listener and as the action listener of the popup items. Subclasses override
 * actionPerformed to handle their commands.
 */
public class DefaultViewController extends MouseAdapter implements ActionListener {

	/**
	 * Action command of the view configuration item that BaseViewImpl adds to the popup.
	 */
	protected final String VIEW_CONFIGURATION = Lang.instance().getLocalString(I18N.viewConfiguration);

	protected View view;

	protected ManageableModel model;

	public DefaultViewController(View view, ManageableModel model) {
		this.view = view;
		this.model = model;
	}

	public View getView() {
		return view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// To be implemented by subclasses if required.
	}
}
