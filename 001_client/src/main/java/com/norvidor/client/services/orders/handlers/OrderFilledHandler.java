/*
 * On a FillEvent, stores the filled trade order in the OrderManager, except orders that have a
 * secondary order id.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderFilledHandler extends OrderHandler{
	
	private static final Log log = LogFactory.getLog(OrderFilledHandler.class);
	
	/**
	 * Holds the last fill processed; each event overwrites it.
	 */
	private Fill fill;

	public OrderFilledHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent event) {
		fill = ((FillEvent)event).getFill();
		if (log.isDebugEnabled())
		    log.debug("OrderFilledHandler:"
                +fill.getOrderID()+"-"+fill.getTradeOrder().getStatus().toString());
		
		// A non-null secondary id marks an RFQ order, as the debug message says. Such fills return
		// without touching the manager.
		if(fill.getTradeOrder().getSecondaryOrderId()!=null){
		    if (log.isDebugEnabled())
		        log.debug("Discarding RFQ order event.");
			return;
		}
		
		orderManager.putOrder(fill.getTradeOrder());

	}

}
