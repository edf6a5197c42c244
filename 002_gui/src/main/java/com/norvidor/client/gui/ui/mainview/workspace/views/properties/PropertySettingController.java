/*
 * Handles the property view's update button. When the action command matches, it writes the
 * entered property name and value into OasisRegistry as a String and echoes a confirmation into
 * the view's message area.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.properties;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PropertySettingController extends DefaultViewController implements
		ActionListener {

	private PropertySettingView view;

	public PropertySettingController(View view, ManageableModel model) {
		super(view, model);
		this.model = (PropertySettingModel) model;
		this.view = (PropertySettingView) view;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A JButton's default action command is its label, which here is UPDATE_PROPERTY.
		if (PropertySettingViewImpl.UPDATE_PROPERTY.equals(e.getActionCommand())) {
			OasisRegistry.instance().set(String.class,
					view.getPropertyName(), view.getPropertyValue());
			view.postMessage("Property '" + view.getPropertyName()
					+ "' set to '" + view.getPropertyValue() + "'");
		}
	}
}
