/*
 * Handles UserAccountConfirmedEvent by having the OrderManager inherited from OrderHandler confirm
 * the on-demand account by its ID. It then adds the account to UserAccountsManager with
 * notification, which publishes AccountAddedEvent and UserAccountAddedEvent only if that ID was
 * not already stored.
 */
package com.norvidor.client.services.useraccounts.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserAccountConfirmedEvent;
import com.norvidor.client.services.orders.handlers.OrderHandler;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserAccountConfirmedHandler extends OrderHandler {

	private static final Log log = LogFactory.getLog(UserAccountConfirmedHandler.class); 

	public UserAccountConfirmedHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent ev) {
		log.info("processEvent() "+ev);
		UserAccountConfirmedEvent evt = (UserAccountConfirmedEvent)ev;
		String accountId = evt.getAccount().getAccountID();
			orderManager.confirmOnDemandAccount(accountId);
		// Runs after the order manager confirmation, so the order side is confirmed even if the
		// store lookup fails.
		addAccountToStore(evt.getAccount());
	}

	private void addAccountToStore(Account acc) {
		UserAccountsManager accountService;
		try {
			// Looked up through ServiceManager on each event; a failed lookup is logged and the
			// account is not stored.
			accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			accountService.addAccount(acc, true);
		}
		catch (ServiceException e) {
			log.error("", e);
		}
	}

}
