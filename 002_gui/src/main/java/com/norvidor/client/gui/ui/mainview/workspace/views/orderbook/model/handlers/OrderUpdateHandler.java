/*
 * Applies an order update event to an order store by passing the event's order to the model, which
 * updates its view. When the profiler is active, it first records that the update was rendered in
 * this view, keyed by client order ID and view ID. Orders whose status is UnConfirmed are left out
 * of that record.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers;

import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.util.profiling.Profiler;

public class OrderUpdateHandler extends GenericEventHandler
{
	private OrderStoreModel model;
	private OrderStoreView view;
	
	public OrderUpdateHandler(OrderStoreModel model)
	{
		super();
		this.model = model;
		// The view is read from the model once, at construction, so a view set on the model later
		// is not seen by this handler.
		this.view  = this.model.getView();
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception 
	{
		InternalOrderEvent orderEvent = (InternalOrderEvent)ev;
		
        if (Profiler.getInstance().isActive())
        {
			// The status is compared by identity with the shared UnConfirmed instance.
			if(orderEvent.getOrder().getStatus() != UnConfirmed.getInstance())
			{
				String clOrdID = orderEvent.getOrder().getClientOrderID();
				// Only OrderStoreViewImpl supplies the view ID, so profiling relies on the view
				// being that class.
				String viewId = ((OrderStoreViewImpl) this.view).getId();
				
				Profiler.getInstance().orderUpdateRendered(clOrdID, viewId);	
			}
        }
		// Runs whether or not profiling is on and whatever the order's status.
		model.updateView(orderEvent.getOrder());
	}
}
