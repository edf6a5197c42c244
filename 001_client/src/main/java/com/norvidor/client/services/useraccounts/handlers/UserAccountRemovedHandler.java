/*
 * Handles UserAccountRemovedEvent for UserAccountsManager by removing each account in the event
 * from the manager's current User. The manager publishes this event from removeAccount and
 * removeAccounts when told to notify, after taking the accounts out of its own map, so the User's
 * list follows.
 */
package com.norvidor.client.services.useraccounts.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserAccountRemovedEvent;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Iterator;
import java.util.List;

public class UserAccountRemovedHandler extends GenericEventHandler {

	private UserAccountsManager usersMgr = null;
	
	public UserAccountRemovedHandler(UserAccountsManager usersMgr) {
		this.usersMgr = usersMgr;
	}

	@Override
	public void processEvent(GenericEvent ev) {
		User currentUser = usersMgr.getCurrentUser();
		UserAccountRemovedEvent evt = (UserAccountRemovedEvent)ev;
		List<Account> accounts = evt.getAccounts();
		Iterator<Account> it = accounts.iterator();
		while (it.hasNext()) {
			Account acc = it.next();
			currentUser.removeAccount(acc);
		}
	}

}
