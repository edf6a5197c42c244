/*
 * Handles UserAccountAddedEvent for UserAccountsManager by adding each account in the event to the
 * manager's current User. The manager publishes this event from addAccount and addAccounts when
 * told to notify, after storing the accounts in its own map, so the User's account list follows
 * that map.
 */
package com.norvidor.client.services.useraccounts.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserAccountAddedEvent;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Iterator;
import java.util.List;

public class UserAccountAddedHandler extends GenericEventHandler {

	private UserAccountsManager usersMgr = null;
	
	public UserAccountAddedHandler(UserAccountsManager usersMgr) {
		this.usersMgr = usersMgr;
	}
	
	@Override
	public void processEvent(GenericEvent ev) {
		User currentUser = usersMgr.getCurrentUser();
		UserAccountAddedEvent evt = (UserAccountAddedEvent)ev;
		List<Account> accounts = evt.getAccounts();
		Iterator<Account> it = accounts.iterator();
		while (it.hasNext()) {
			Account acc = it.next();
			currentUser.addAccount(acc);
		}
	}
}
