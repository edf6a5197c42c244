/*
 * Declares what the private blotter view adds to the base view contract: access to its filter kit,
 * appending an item and clearing its contents, plus a few shared constants.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.controller.PrivateBlotterController;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterTableProp;

public interface PrivateBlotterView extends View<PrivateBlotterController, PrivateBlotterModel> {

	String VIEWNAME = "Private Blotter View";

	/**
	 * Equals the number of table property columns, which is one past their last zero-based index.
	 */
	int PB_ITEM_COL_POS = PrivateBlotterTableProp.values().length;

	String ALL = "<ALL>";

	FilterKit getFilterKit();

	void addNewItem(PrivateBlotterItem item);

	void clean();

}
