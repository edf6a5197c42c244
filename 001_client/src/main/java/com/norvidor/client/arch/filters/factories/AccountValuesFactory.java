/*
 * Supplies the accounts available to the user as filter values, fetched from the user accounts
 * service on each call to values.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountValuesFactory extends ValuesFactory {

	private final Log log = LogFactory.getLog(getClass());
	
	@Override
	public Object[] values() {
		try {
			List<Account> accounts = getAccounts();
			return listToObjectArray(accounts);
		} catch (ServiceException e) {
			// On a service failure the error is logged and null is returned rather than an empty
			// array, so callers must handle null.
			log.error("", e);
			return null;
		}
	}
	
	private List<Account> getAccounts() throws ServiceException {
		// The service is looked up on every call, not cached.
		UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
		return accountService.getAllAvailableAccountsList(); 
	}
}
