/*
 * Controller for the stats view that keeps typed references to its view and model; its action
 * listener is an empty method, so action events change nothing.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StatsController extends DefaultViewController implements ActionListener {
	
	private StatsView view;
	
	public StatsController(View view, ManageableModel model) {
		super(view, model);
		// Both casts throw ClassCastException unless the arguments really are a StatsView and a
		// StatsModel.
		this.model = (StatsModel) model;
		this.view = (StatsView) view;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
	}

}
