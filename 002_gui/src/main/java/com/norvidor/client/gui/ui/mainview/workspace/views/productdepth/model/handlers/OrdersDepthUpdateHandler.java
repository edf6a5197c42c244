package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;

/**
 * This event handler handles Order events and refreshes the model when the order
 * belongs to the currently selected product.
 * @see ProductDepthModel for further details.
 */
public class OrdersDepthUpdateHandler extends GenericEventHandler {

	private ProductDepthModel model;

	public OrdersDepthUpdateHandler(ProductDepthModel model) {
		this.model = model;
	}

	/**
	 * Updates the model for the order's product if it is the selected one.
	 * @see ProductDepthModel#updateModelFor(String)
	 */
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The cast assumes this handler receives only InternalOrderEvent; any other event type
		// throws ClassCastException.
		InternalOrderEvent depthEvent = (InternalOrderEvent) ev;
		TradeOrder order = depthEvent.getOrder();
		String pid = order.getProductCode();
		String selectedProd = model.getCurrentSelectedProduct();
		// Orders for other products leave the model untouched, and with no selection (null)
		// nothing is refreshed.
		if (selectedProd != null && selectedProd.equals(pid)) {
			model.updateModelFor(pid);
		}
	}
}
