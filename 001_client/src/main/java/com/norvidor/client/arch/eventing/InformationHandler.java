/*
 * Abstract handler that narrows processEvent to throw ApplicationException, with a helper that
 * fetches an account by id from the user accounts service.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

/**
 * Event handler for informational messages, with a helper to look up accounts by id.
 */
public abstract class InformationHandler extends GenericEventHandler{
	@Override
	public abstract void processEvent(GenericEvent gevent) throws ApplicationException;

	/**
	 * Looks up the user accounts service through ServiceManager on every call, and passes on the
	 * declared ServiceException or NoSuchAccountException from those calls.
	 */
	protected Account getAccount(String accId) throws ServiceException, NoSuchAccountException{
		UserAccountsManager accountSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
		return accountSrv.getAccountByID(accId);
	}
}
