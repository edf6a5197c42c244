/*
 * Supplies the server order ids known to the order service as filter values, read fresh on each
 * call.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Collection;

public class ServerOrderIdValuesFactory extends ValuesFactory {

	@Override
	public Object[]values() {
		 OrderService service = getOrderService();
		 // An unavailable service yields an empty array instead of an error.
		 if (service == null) {
			 return new Object[0];
		 }
		 Collection<String> ids = service.getServerOrderIds();
		 return collectionToObjectArray(ids);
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
