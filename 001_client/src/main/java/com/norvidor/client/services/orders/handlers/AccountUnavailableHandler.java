/*
 * On an AccountRemovedEvent, clears every order the OrderManager holds for the removed account.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.useraccounts.events.AccountRemovedEvent;

import java.util.List;

public class AccountUnavailableHandler extends OrderHandler {

	public AccountUnavailableHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent event) {
		AccountRemovedEvent evt = (AccountRemovedEvent)event;
		Account account = evt.getAccount();
		List<String> orders = orderManager.getOrderIDsForAccount(account.getID());
		// Holds the returned id list's monitor both while copying it to an array and while
		// cleanOrders runs.
		synchronized (orders) {
			orderManager.cleanOrders(orders.toArray());			
		}
	}

}
