/*
 * Controller for blotter views that reacts to the view-configuration action command by opening the
 * view's filter dialog; it ignores every other command.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BlotterController extends DefaultViewController implements ActionListener{

	public BlotterController(View view, ManageableModel model){
		super(view,model);
	}
	
	@Override
	public void actionPerformed(ActionEvent e){

		if(e.getActionCommand().equals(VIEW_CONFIGURATION)){

			((BlotterView) view).showFilterDialog();
			return;
		}
	}
}
