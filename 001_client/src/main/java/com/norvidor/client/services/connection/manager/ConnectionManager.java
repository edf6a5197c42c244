/*
 * Base for the client connection: subclasses supply the logger and the FIX connector, and this
 * class drives login, permission checks, disconnection and event dispatch. connect opens the FIX
 * session, loads and processes user permissions, checks days to expiration through the web
 * services, and records the logged user only when a non-empty session comes back. isConnected
 * reflects that user until doCleanUp. inform passes incoming events to registered handlers and,
 * once the product manager reports ready, republishes queued events on the internal bus.
 * Configuration values such as session quantity and deliveries by market are stored by setters for
 * later reads.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.common.SessionData;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.PermissionException;
import com.norvidor.client.communications.fix.ConnectionFailure;
import com.norvidor.client.communications.fix.FixConnector;
import com.norvidor.client.communications.fix.FixException;
import com.norvidor.client.communications.fix.IConnector;
import com.norvidor.client.communications.fix.SessionDataContainer;
import com.norvidor.client.configuration.configurators.interfaces.ConnectionConfigurableInterface;
import com.norvidor.client.connection.ForcedDisconnectionListener;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.permissions.UserPermissionException;
import com.norvidor.client.util.permissions.UserPermissionsProcessor;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.interfaces.OasisWebServices;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.SessionSettings;

public abstract class ConnectionManager implements Subscriber, ConnectionConfigurableInterface {
	private final Log log = LogFactory.getLog(ConnectionManager.class);

	/**
	 * Created once in the constructor by the subclass; connect, disconnect and sendEvent all go
	 * through it.
	 */
	private IConnector connector;

	private Hashtable<String, String> deliversByMarket;

	/**
	 * Events republished on the internal bus when the product manager reports ready.
	 */
	private List<GenericEvent> undeliberableEventList;

	/**
	 * Replaced by each connect; disconnect acts only while it is non-null.
	 */
	private SessionDataContainer sessionDataContainer = null;

	private String serviceAdministrator;

	private int sessionQuantity;

	private long serverDate;

	private User loggedUser;

	// have to keep username before we assigned it to loggedUser
	private String connectingUsername;

	private HandlersManagerClient handlersManagers;

	/**
	 * Static, so one value is shared by every instance; it is false until set.
	 */
	private static boolean separateMarketData = false;

	private OasisWebServices webServices;

	protected OasisWebServices getWebServices() {
		return webServices;
	}

	/**
	 * The handlers manager must exist before subscribing, because inform uses it. If
	 * newFixConnector throws, the error is logged and construction fails with an
	 * IllegalStateException.
	 */
	public ConnectionManager() {
		try {
			this.handlersManagers = new HandlersManagerClient();
			this.initSubscriptionsAndHandlers();
			sessionDataContainer = new SessionDataContainer();
			connector = newFixConnector(this);
			webServices = OasisRegistry.instance().get(OasisWebServices.class);
			undeliberableEventList = new ArrayList<GenericEvent>();
		} catch (FixException e) {
			log.error("", e);
			throw new IllegalStateException(e);
		}
	}

	public abstract Log getLog();

	public void setQueueTracingEnabled(boolean enable) {
		connector.setQueueTracingEnabled(enable);
	}

	public static boolean isSeparateMarketData() {
		return separateMarketData;
	}

	public static void setSeparateMarketData(boolean separateMarketData) {
		ConnectionManager.separateMarketData = separateMarketData;
	}

	/**
	 * Called from the constructor before webServices and the undeliverable event list are
	 * assigned, so an implementation must not rely on them yet.
	 */
	protected abstract FixConnector newFixConnector(ConnectionManager manager)
			throws FixException;

	public void setConnectingUsername(String connectingUsername) {
		this.connectingUsername = connectingUsername;
	}

	public HandlersManagerClient getHandlersManagers() {
		return handlersManagers;
	}

	public void setHandlersManagers(HandlersManagerClient handlersManagers) {
		this.handlersManagers = handlersManagers;
	}

	/**
	 * @return Returns the loggedUser.
	 * @uml.property name="loggedUser"
	 */
	public User getLoggedUser() {
		return loggedUser;
	}

	/**
	 * @return Returns the username.
	 * @uml.property name="user"
	 */
	public String getUser() {
		// Falls back to the name given to setConnectingUsername while there is no logged user with
		// a name, for example during connect.
		if (loggedUser != null && loggedUser.getName() != null) {
			return loggedUser.getName();
		}
		return connectingUsername;
	}

	public boolean usingCancelOnDisconnect() {
		// Returns false while nobody is logged in.
		if (loggedUser != null) {
			return loggedUser.useCancelOnDisconnect();
		}
		return false;
	}

	protected void initSubscriptionsAndHandlers() {
		try {
			log.debug("Performing events subscription and handlers initialization..");
			EventService.getInstance().subscribe(ServiceReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}
	}

	@Override
	public synchronized void inform(GenericEvent event) {
		if (handlersManagers.hasHandlerFor(event)) {
			handlersManagers.updateEvent(event);
		}
		//When the ProdcutManager service is ready for consume, notify all undeliberable events
		if (event instanceof ServiceReadyEvent) {
			ServiceReadyEvent evt = (ServiceReadyEvent) event;
			// Only readiness of ProductManager triggers the replay, which publishes the queued
			// events in list order.
			if (evt.getServiceClass().equals(ProductManager.class)) {
				Iterator<GenericEvent> it = undeliberableEventList.iterator();
				while (it.hasNext()) {
					GenericEvent ge = it.next();
					notify(ge);
				}
			}
			
		}
		
	}

	public SessionDataContainer connect(User user, SessionSettings settings)
			throws ConnectionException, PermissionException {
		// The FIX session opens before any web service check, so the permission failure branches
		// below close it when the connector reports it connected.
		sessionDataContainer = connector.connect(user, settings);
		
		//Query the user permissions and process them
		try {
			// A UserPermissionException raised while the permissions are fetched or processed
			// becomes a PermissionException with the text INSUFFICIENT_PERMISSIONS.
			this.webServices.getUserPermissions(user);
			UserPermissionsProcessor.process();
		} catch (WSException e) {
			log.error("Failed to retrieve user permissions", e);
			if (this.connector.isConnected()) {
				log.warn("Disconnecting the FIX session..");
				this.connector.disconnect(sessionDataContainer);
			}
			try {
				OasisWebServices webServices = OasisRegistry.instance().get(
						OasisWebServices.class);
				String reason = webServices.getRejectedLoginReason(user);
				// A known reason, anything other than null or UNKNOWN, is mapped to a
				// ConnectionFailure and thrown with that reason; otherwise the original
				// WSException is wrapped below.
				if (reason != null && !reason.equals("UNKNOWN")) {
					ConnectionFailure cf = ConnectionFailure.getInstance(reason);
					throw new ConnectionException(cf, reason);
				}
			} catch (WSException e1) {
				// A failure to fetch the reason is only logged, and the code falls through to the
				// generic ConnectionException.
				log.warn(ConnectionFailure.NO_CONNECTION_FAILURE_REASON_AVAILABLE
						.toString());
			}
			throw new ConnectionException(e);
		} catch (UserPermissionException e) {
			if (this.connector.isConnected()) {
				log.warn("Disconnecting the FIX session because of insufficient user permissions..");
				this.connector.disconnect(this.sessionDataContainer);
			}
			throw new PermissionException("INSUFFICIENT_PERMISSIONS");
		}
		
		//Query the token ("remaining days") and process the result.
		try {
			// Runs only after the permissions pass; a WSException here becomes a
			// ConnectionException.
			this.webServices.checkDayToExpiration(user);
		} catch (WSException e) {
			throw new ConnectionException(e);
		}
		
		// An empty or null session leaves loggedUser unset, so isConnected stays false, yet the
		// container is still returned.
		if (sessionDataContainer != null && !sessionDataContainer.isEmpty()) {
			loggedUser = user;
			log.info("User now connected as : " + loggedUser);
		}
		return sessionDataContainer;
	}

	public boolean isConnected() {
		return loggedUser != null;
	}

	/**
	 * Closes the FIX session but keeps loggedUser; isConnected keeps returning true until
	 * doCleanUp clears it.
	 */
	public void disconnect() throws ConnectionException {
		if (sessionDataContainer != null) {
			connector.disconnect(sessionDataContainer);
		}
	}

	public void notifyDisconnectedState(boolean forced, SessionData sessionData) {

		// Controlled disconnections end here; only forced ones are logged and passed to
		// ForcedDisconnectionListener.getInstance().
		if (!forced) {
			// normal, controlled disconnection
			return;
		}
		// noticed that we were forcefully disconnected

		getLog().warn("Notified forced disconnection !!!");

		// notify the forced disconnection to its listener
		ForcedDisconnectionListener.getInstance().forcedDisconnection();
	}

	public void doCleanUp() {
		this.loggedUser = null;

	}

	/**
	 * Does nothing when nobody is logged in; otherwise the user accounts service clears its user,
	 * and a ServiceException there is only logged.
	 */
	public void removeUserFromUserService() throws ConnectionException {
		if (loggedUser != null) {
			removeUserFromService(loggedUser);
		}
	}

	private void notify(GenericEvent ge){
		InternalEventService.getInstance().publish(ge);
	}
	
	private void removeUserFromService(User anUser) {
		try {
			ServiceManager.getInstance().getService(UserAccountsManager.class).cleanUser();
		} catch (ServiceException e2) {
			getLog().error("", e2);
		}
	}

	/**
	 * @param serviceAdministrator
	 *            The serviceAdministrator to set.
	 * @uml.property name="serviceAdministrator"
	 */
	@Override
	public void setServiceAdministrator(String serviceAdministrator) {
		this.serviceAdministrator = serviceAdministrator;
	}

	/** @uml.property name="serviceAdministrator" */
	public String getServiceAdministrator() {
		return serviceAdministrator;
	}

	@Override
	public void setSessionQuantity(int quantity) {
		this.sessionQuantity = quantity;
	}

	public int getSessionQuantity() {
		return this.sessionQuantity;
	}

	@Override
	public void setDeliversByMarket(Hashtable<String, String> deliversByMarket) {
		this.deliversByMarket = deliversByMarket;
	}

	public Hashtable<String, String> getDeliversByMarket() {
		return deliversByMarket;
	}

	/**
	 * Send failures are logged and swallowed, so callers get no signal that the event was not
	 * sent.
	 */
	public void sendEvent(GenericEvent ge) {
		try {
			connector.send(ge);
		} catch (ConnectionException e) {
			getLog().error("", e);
		}
	}

	public void setServerDate(long dateLong) {
		this.serverDate = dateLong;
	}

	public long getServerDate() {
		return this.serverDate;
	}

	@Override
	public String getConfigurableName() {
		return "ConnectionManager";
	}

	/**
	 * @return Returns the sessionDataContainer.
	 * @uml.property name="sessionDataContainer"
	 */
	public SessionDataContainer getSessionDataContainer() {
		return sessionDataContainer;
	}

	public void changePassword(String username, String currentPassword,
			String newPassword) throws WSException {
		// Builds a User from the given username and current password instead of using the logged
		// user.
		User user = new User(username, currentPassword);
		webServices.changePassword(user, newPassword);
	}

	/**
	 * Returns null when the service lookup fails, so callers must check the result.
	 */
	ProductManager getProductManager() {
		try {
			return ServiceManager.getInstance().getService(
					ProductManager.class);
		} catch (ServiceException e) {
			getLog().error("", e);
			return null;
		}
	}

}
