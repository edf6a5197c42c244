/*
 * Removes orders from an order store view in response to a RemoveOrderEvent, but only while the
 * model is in realtime mode. An event carrying several orders goes to the view's bulk removal. An
 * event with one order, or with no order array, goes through the event's single-order accessor.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.RemoveOrderEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.interfaces.OrderStoreView;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoveOrderHandler extends GenericEventHandler
{
	private static final Log log = LogFactory.getLog(RemoveOrderHandler.class);
	
	private OrderStoreModel model;
	private OrderStoreView view;
	
    public RemoveOrderHandler(OrderStoreModel model)
    {
        super();
        this.model = model;
        this.view  = this.model.getView();
    }

	@Override
	public void processEvent(GenericEvent ev) throws Exception 
	{
		log.debug("processEvent()");
		// Outside realtime mode the event is dropped and the view is left unchanged.
		if(this.model.isRealtime())
		{
			RemoveOrderEvent removeEvent = (RemoveOrderEvent)ev;
			Object[] orders = removeEvent.getOrders();
			// An empty array matches neither branch, so nothing is removed.
			if(orders != null && orders.length > 1)
			{
				this.view.removeOrders(orders);
			}
			else if((orders != null && orders.length == 1) || (orders == null))
			{
				// Even with a one-element array, the order is taken from getOrder rather than from
				// the array.
				TradeOrder order = removeEvent.getOrder();
				this.view.removeOrder(order);
			}
		}
	}
}
