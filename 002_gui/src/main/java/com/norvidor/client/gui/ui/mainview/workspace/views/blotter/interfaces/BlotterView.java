/*
 * Contract that blotter views offer to their model and controller: the model clears the views and
 * pushes item lists to them, and the controller asks for the filter dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.ViewFilterData;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.controller.BlotterController;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.BlotterModel;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.util.List;

public interface BlotterView extends View<BlotterController,BlotterModel>{

	/**
	 * Receives the whole item list; on a full reload the model calls cleanAll() first.
	 */
	void refreshBlotterView(List<BlotterItemDetails> blotterItems);
	void cleanAll();
	
	void showFilterDialog();
	
	ViewFilterData getFilterData();
}
