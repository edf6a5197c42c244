/*
 * Base for order event handlers. It keeps the OrderManager that subclasses update, and its
 * processEvent declares no checked exceptions.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

public abstract class OrderHandler extends GenericEventHandler{

	protected OrderManager orderManager;
	
	public OrderHandler(OrderManager om) {
		this.orderManager = om;
	}
	
	abstract public void processEvent(GenericEvent event);

	/**
	 * Looks up the UserAccountsManager through the ServiceManager on every call, then resolves the
	 * account by id. A failed lookup surfaces as ServiceException or NoSuchAccountException.
	 */
	protected Account getAccount(String accountId) throws ServiceException, NoSuchAccountException {
		UserAccountsManager accountSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
		return accountSrv.getAccountByID(accountId);
	}
}
