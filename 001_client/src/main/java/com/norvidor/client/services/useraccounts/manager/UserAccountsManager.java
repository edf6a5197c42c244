package com.norvidor.client.services.useraccounts.manager;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.UserRequestEvent;
import com.norvidor.client.events.internal.AccountAddedEvent;
import com.norvidor.client.events.internal.AccountsAddedEvent;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.events.internal.UserAccountAddedEvent;
import com.norvidor.client.events.internal.UserAccountRemovedEvent;
import com.norvidor.client.events.internal.UserResponseEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.useraccounts.events.AccountRemovedEvent;
import com.norvidor.client.services.useraccounts.events.AccountsRemovedEvent;
import com.norvidor.client.services.useraccounts.handlers.AccountResponseDataHandler;
import com.norvidor.client.services.useraccounts.handlers.UserAccountAddedHandler;
import com.norvidor.client.services.useraccounts.handlers.UserAccountRemovedHandler;
import com.norvidor.client.services.useraccounts.interfaces.AccountsService;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.util.UserAvailableFunctions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * UserAccountsManager keeps the current user and its available accounts
 *
 */

public class UserAccountsManager extends DefaultServiceImpl implements UserService, AccountsService {

	/**
	 * Private logger.
	 */
	private static final Log log = LogFactory.getLog(UserAccountsManager.class);

	/**
	 * handlers for user and acounts data
	 */
	private UserAccountAddedHandler userAccAddedHldr; 
	/**
	 * Registered once in initHandlers and removed in clearHandlers.
	 */
	private UserAccountRemovedHandler userAccRemovedHldr;
	private AccountResponseDataHandler userResponseHandler;
	
	/** UserData current user*/
	private User currentUser;

	/**
	 * available accounts map
	 */
	private ConcurrentSkipListMap<String, Account> availableAccounts = new ConcurrentSkipListMap<String, Account>();
	
	/**
	 * UserAccountsManager ctor
	 */
	public UserAccountsManager() {
		log.debug("UserAccountsManager ctor");
		currentUser = null;
	}

	/**
	 * Each handler is bound to the event type it casts to. Binding a handler to another type would
	 * fail on the cast.
	 */
	protected void initHandlers() {
		userAccAddedHldr = new UserAccountAddedHandler(this);
		handlersManagers.addHandlerFor(userAccAddedHldr, UserAccountAddedEvent.class);

		userAccRemovedHldr = new UserAccountRemovedHandler(this);
		handlersManagers.addHandlerFor(userAccRemovedHldr,UserAccountRemovedEvent.class);
		
		userResponseHandler = new AccountResponseDataHandler(this);
		handlersManagers.addHandlerFor(userResponseHandler,UserResponseEvent.class);
	}
	
	/**
	 * Added and removed events come from the internal bus. UserResponseEvent comes from
	 * eventService.
	 */
	private void subscribeEvents() throws ServiceException {
		try {

			InternalEventService.getInstance().subscribe(UserAccountAddedEvent.class, this);
			InternalEventService.getInstance().subscribe(UserAccountRemovedEvent.class, this);
			eventService.subscribe(UserResponseEvent.class, this);

		}
		catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}
	
	private void unsubscribeEvents() throws ServiceException {
		try {
			InternalEventService.getInstance().unsubscribe(UserAccountAddedEvent.class, this);
			InternalEventService.getInstance().unsubscribe(UserAccountRemovedEvent.class, this);
			eventService.unsubscribe(UserResponseEvent.class, this);
		}
		catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}

	protected void clearHandlers() {
		// unsubscribes listeners and other processors
		handlersManagers.removeThisHandler(userAccAddedHldr);
		handlersManagers.removeThisHandler(userAccRemovedHldr);
		handlersManagers.removeThisHandler(userResponseHandler);
	}

	private void notify(GenericEvent event) {
		InternalEventService.getInstance().publish(event);
	}
	
	/**
	 * whether handlers and subscriptions were already set up by a previous start
	 */
	private volatile boolean managerConstructed;

	/**
	 * used by the dependency initializer to start this service.
	 */
	@Override
	public synchronized void start() throws ServiceException {
		// Handlers and subscriptions are set up only when not already set up. The flag is reset
		// by stop, so a later start sets them up again.
		if (! managerConstructed) {
			managerConstructed = true;
			initHandlers();
			subscribeEvents();
		}

		// The logged user is fetched again on every start, replacing any user set before.
		this.currentUser = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser();

		// asks for initial configuration
		if (currentUser != null && currentUser.getAccountsCopy().isEmpty()){
			// If fetching is allowed, readiness comes later from AccountResponseDataHandler when
			// the response arrives.
			if(SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanGetAccounts())
				askForUserAccounts(this.currentUser);
			else{			
				// Without permission, an empty add publishes an empty AccountsAddedEvent and the
				// service is marked ready at once.
				addAccounts(new ArrayList<>(), false);
				serviceReady();
			}
		}
		
	}

	/**
	 * used by the dependency initializer to stop this service
	 */
	@Override
	public synchronized void stop() throws ServiceException {
		serviceStopped();
		clearHandlers();
		unsubscribeEvents();
		managerConstructed = false;
	}
	
	/**
	 * addAccount adds an acount to User available accounts
	 * @param acc the available account to add
	 */
	public void addAccount(Account acc, boolean notificar) {
		// An ID that is already stored is ignored and no event is published.
		if(!availableAccounts.containsKey(acc.getAccountID())){
			availableAccounts.put(acc.getAccountID(), acc);
			// notifies other services
			
			notify(new AccountAddedEvent(acc));
			// AccountAddedEvent is always published for a new account. The user-level event, which
			// also adds it to the User, is sent only when notificar is true.
			if(notificar){
			List<Account> accs = new ArrayList<Account>();
			accs.add(acc);
			
			notify(new UserAccountAddedEvent(acc.getUser(), accs));
			}
		}
	}

	

	/**
	 * addAccounts adds a list of acounts to User available accounts
	 * @param accList the accounts to add
	 */
	
	public void addAccounts(List<Account> accList, boolean notificar) {
		log.info("addAccounts()");
		// Only accounts whose ID is not yet stored are collected. For example, with {A} stored and
		// [A, B] given, only B is put in the map.
		List<Account> auxList = new ArrayList<Account>();
		Iterator<Account> it = accList.iterator();
		while (it.hasNext()) {
			Account account = it.next();
			if(!availableAccounts.containsKey(account.getAccountID())){
				auxList.add(account);
			}
		}
		
		for (Account acc : auxList) {
		availableAccounts.put(acc.getID(), acc);
		}
		
		// notifies other services
		notify(new AccountsAddedEvent(auxList));

		
		if(auxList.size()>0){
			// The user for the user-level event is taken from the first list entry, so the list is
			// expected to hold a single user's accounts.
			Account acc = accList.get(0);
			if(notificar)
			   notify(new UserAccountAddedEvent(acc.getUser(), accList));
		}

	}

	
	/**
	 * Permite obtener la cuenta cuyo identificador coencide con accountID
	 *
	 * @param accountID identificador de la cuenta que se desea devolver
	 * @return la cuenta PrimAry cuyo id es igual a accountID
	 * @throws NoSuchAccountException si no se encuentra en el sistema una cuenta con ese identificador
	 * 
	 */
	public Account getAccountByID(String accountID) throws NoSuchAccountException {
		Account result;
			// A null ID and an unknown ID both throw. This method never returns null.
			Account account = accountID != null ? availableAccounts.get(accountID) : null;
			if (account != null) {
				result = account;
			} 
			else {
				throw new NoSuchAccountException();
			}
		return result;
	}

	/**
	 * Obtiene todas las cuentas del sistema.
	 *
	 * @return Lista con todas las cuentas del sistema; una lista vacía si no
	 * hay ninguna cuenta en el sistema.
	 */
	public List<Account> getAllAvailableAccountsList() {
		return new ArrayList<Account>(availableAccounts.values());
	}

	
	/**
	 * Returns a new list holding only the accounts whose getRisk() is true, in ID order.
	 */
	public List<Account> getAllRiskAvailableAccountsList() {
		return availableAccounts.values().stream().filter(account -> account.getRisk()).collect(Collectors.toList());
	}
	
	
	/**
	 * removeAccount removes an acount from User available accounts
	 * @param acc the available account to remove
	 */
	public void removeAccount(Account acc, boolean notificar) {
		// Removing an unknown ID does nothing and publishes no event.
		if (null == availableAccounts.remove(acc.getAccountID())) {
			return;
		}
		// notifies other services
		notify(new AccountRemovedEvent(acc));
		if(notificar){
			List<Account> accs = new ArrayList<Account>();
			accs.add(acc);
			notify(new UserAccountRemovedEvent(acc.getUser(), accs));
		}
	}

	/**
	 * removeAccounts removes a list of acounts from User available accounts
	 * @param accList the accounts to remove
	 */
	public void removeAccounts(List<Account> accList, boolean notificar) {
		for (Account acc : accList) {
			// Missing IDs are skipped silently.
			availableAccounts.remove(acc.getID());
		}
		// notifies other services
		notify(new AccountsRemovedEvent(accList));
		if(notificar && !accList.isEmpty()){
			Account acc = accList.get(0);
			notify(new UserAccountRemovedEvent(acc.getUser(), accList));
		}
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User user) {
		this.currentUser = user;
	}

	/**
	 * Clears the user and every account without publishing any removal event.
	 */
	public void cleanUser() {
		currentUser = null;
		availableAccounts.clear();
	}

	private void askForUserAccounts(User anUser) {
		UserRequestEvent userRqtEvt;
		try {
			// Requests all accounts of the user. The answer arrives as a UserResponseEvent.
			userRqtEvt = new UserRequestEvent("ALL", anUser);
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(userRqtEvt);
			InternalEventService.getInstance().publish(new ProgressIndicatorEvent(String.format(Lang.instance().getLocalString(I18N.startup_requested_accounts))));
		} catch (ConnectionException e) {
			// A connection failure is only logged. The service then stays not ready until some
			// later response marks it ready.
			log.error(e, e);
		}
	}

}
