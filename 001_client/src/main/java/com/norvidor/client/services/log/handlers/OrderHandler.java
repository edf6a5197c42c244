/*
 * Common base for the log handlers. It holds the LogManager that subclasses assign in their
 * constructors and a logger per concrete class. It also offers account-name and display-quantity
 * helpers that subclasses use to fill log records. Subclasses implement processEvent and send
 * finished records through logEventFrom.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class OrderHandler extends GenericEventHandler {

	protected LogManager lm;
	/**
	 * Created from getClass(), so log lines are attributed to the concrete subclass unless a
	 * subclass replaces or hides this field.
	 */
	protected Log log = LogFactory.getLog(getClass());

	@Override
	public abstract void processEvent(GenericEvent ev) throws Exception;
	
	/**
	 * Returns the account's name, or an empty string when the account does not exist so that
	 * logging goes on; an unavailable account service is rethrown as ApplicationException.
	 */
	protected String getAccountDescription(String accountId) throws ApplicationException {
		try
		{
			UserAccountsManager accountService = ServiceManager.getInstance().getService( UserAccountsManager.class );
			
			Account account = accountService.getAccountByID(accountId);
			
			return account.getName();
			
		} catch (NoSuchAccountException e) {
			// Si no existe la cuenta no paro la logica de loguear operaciones.
			return "";
			
		} catch (UnAvailableServiceException e) {
			throw new ApplicationException(e);
		}
	}

	/**
	 * Variant that never throws: on any ServiceException it logs at info level and falls back to
	 * the account id itself.
	 */
	protected String getAccountName(String accountId) {
		try
		{
			UserAccountsManager accountService = ServiceManager.getInstance().getService( UserAccountsManager.class );
			
			Account account = accountService.getAccountByID(accountId);
			
			return account.getName();
			
		} catch (ServiceException e) {
			log.info("Failed to get name for account id "+accountId);
		}
		return accountId;
	}
	/**
	 * Needs lm to have been set by the subclass constructor before the first event arrives.
	 */
	protected void logEventFrom(AbstractLogRecord logRecord) {
		lm.logEventFrom(logRecord);
	}
	
	/**
	 * Gives the display quantity for iceberg orders and an empty string for all others.
	 */
	protected String getDisplayQuantity(SimpleOrder so) {
		return so.isIceberg() ? so.getDisplayQuantity().toString():"";
	}

}
