/*
 * Loads a user's orders from an OrderByUserResponseEvent into the OrderManager. Any order that
 * arrives without an Account object gets one resolved from its account id.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.InformationHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.OrderByUserResponseEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrdersRequestHandler extends InformationHandler{

    private Log log = LogFactory.getLog(getClass());
	private OrderManager orderManager;
	
	public OrdersRequestHandler(OrderManager manager){
		this.orderManager = manager;
	}

	@Override
	public void processEvent(GenericEvent event) throws ApplicationException{
		try{
			OrderByUserResponseEvent orderEvent = (OrderByUserResponseEvent)event;
			Collection<TradeOrder> orders = orderEvent.getOrdersByUser();
			Iterator<TradeOrder> it = orders.iterator();
			while(it.hasNext()){
				TradeOrder order = it.next();
				// Only orders that have no account object do a lookup; the others are stored as
				// they are.
				if(order.getAccount()==null){
					//no cacheada
					Account acc = getAccount(order.getAccountId());
					order.setAccount(acc);
				}
				orderManager.putOrder(order);
			}	
		} catch(ServiceException se){
			throw new ApplicationException(se);
		} catch(ClassCastException cce) {
			log.error(cce, cce);
		} catch(Throwable t){
			throw new ApplicationException(t);
		}
	}
}
