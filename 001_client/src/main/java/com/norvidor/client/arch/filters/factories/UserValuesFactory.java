/*
 * Offers the distinct originating users across all orders held by the order service, gathered
 * fresh on each call.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class UserValuesFactory extends ValuesFactory {

	@Override
	public Object[]values() {
		 OrderService service = getOrderService();
		 if (service == null) {
			 // An unavailable service yields an empty array instead of an error.
			 return new Object[0];
		 }
		 Collection<TradeOrder> orders = service.getAllOrders();
		 // The set removes repeated users, so the array has no fixed order; 64 is only an initial
		 // capacity.
		 Set<String> users = new HashSet<String>(64);
		 for(TradeOrder order : orders) {
			 users.add(order.getOriginatingUser());
		 }
		 return collectionToObjectArray(users);
	}

	private OrderService getOrderService() {
		try {
			return ServiceManager.getInstance().getService(OrderManager.class);
		} catch (ServiceException e) {
			// The exception is dropped without logging; null tells values to fall back to an empty
			// array.
			return null;
		}
	}
}
