/*
 * PVIAction that lowers the row height of the products view it is given.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

public class DecreaseHeightAction extends PVIAction {
	private static final long serialVersionUID = 1L;

	@Override
	protected void execute(ProductsViewImpl pvi) {
		pvi.decreaseRowHeight();
	}

}
