/*
 * Handles UserResponseEvent for UserAccountsManager, which sends the matching UserRequestEvent
 * from start. Responses for other users are ignored. For the current user, the handler stores the
 * received accounts with notification, publishes a localized progress message with the account
 * count, and marks the manager ready. Readiness is checked through ServiceManager before calling
 * setReady, so repeated responses do not set ready twice. Any ServiceException is logged and the
 * event is dropped.
 */
package com.norvidor.client.services.useraccounts.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.events.internal.UserResponseEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountResponseDataHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(AccountResponseDataHandler.class);
	private static boolean accountsNowLoaded = false;
	private UserAccountsManager mgr = null;
	
	public AccountResponseDataHandler(UserAccountsManager accMgr) {
		this.mgr = accMgr;
	}
	
	@Override
	public void processEvent(GenericEvent ev) {
		try {
			log.info("Processing UserResponseEvent ..");
			User currentUser = mgr.getCurrentUser();
			UserResponseEvent evt = (UserResponseEvent)ev;
			String username = evt.getUsername();
			// Compares the logged-in user's name with the event's username, so another user's
			// accounts are never added to this manager.
			if (! (currentUser.getName().equals(username))) {
				// no son mis cuentas
				return;
			}
			
			List<Account> accounts = evt.getAccounts();
			// An empty list skips storage but still publishes progress and can still mark the
			// service ready.
			if (! accounts.isEmpty()) {
				mgr.addAccounts(accounts, true);
			}
			
			// The flag is static, so it is shared by every handler instance and stays true once
			// set; the readiness check below is what prevents a second setReady.
			if (! accountsNowLoaded) {
				accountsNowLoaded = true;
			}
			
			InternalEventService.getInstance().publish(new ProgressIndicatorEvent(String.format(Lang.instance().getLocalString(I18N.startup_processed_accounts), accounts.size())));
			if (accountsNowLoaded && (! isServiceReady())) {
				/** control de posible race condition, podrian recibirse mas de un evento anunciando que las cuentas estan cargadas, y la segunda vez/ves
				 * se podria querer dar dos veces status ready, para evitar eso preguntare por la condicion de si el servicio ya estaba iniciado **/ 
				UserAccountsManager uam = ServiceManager.getInstance().getStartingService(UserAccountsManager.class);
				uam.setReady();
			}
			if (log.isDebugEnabled()) {
				log.debug("..Processed UserResponseEvent, added "+accounts.size()+" accounts.");	
			}
		} catch (ServiceException e) {
			log.error(e, e);
		}
	}

	/**
	 * Asks ServiceManager instead of keeping local state, so readiness set by any other path is
	 * also seen.
	 */
	public boolean isServiceReady() {
		return ServiceManager.getInstance().isReady(UserAccountsManager.class);
	}
	
}
