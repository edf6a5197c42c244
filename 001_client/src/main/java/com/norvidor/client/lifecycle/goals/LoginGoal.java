package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.PermissionException;
import com.norvidor.client.communications.fix.ConnectionFailure;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.connection.ConnectionPersister;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.events.internal.CancelOnDisconnectStatusEvent;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.preferences.CancelOnDisconnectConfigurationProvider;
import com.norvidor.client.preferences.LoggingConfigurationProvider;
import com.norvidor.client.preferences.LoggingCustomizer;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.profiling.Profiler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Goal that execute the specifics goal points in order to target the login process
 */
public abstract class LoginGoal extends Goal {

    // ===============
    // Static Members
    // ==============

    private static final Log log = LogFactory.getLog(LoginGoal.class);

    /**
     * Disclaimer Policy.
     */
    public final boolean DISCLAIMER = OasisRegistry.instance().getBoolean("disclaimer", false);

    // =================
    // Instance Members
    // =================

    /**
     * Connection parameters.
     */
    private ConnectionParams connectionParams;

    // ==============
    // Constructors
    // ==============

    /**
     * Builds the LoginGoal.
     *
     * @param connectionParams connection parameters
     */
    public LoginGoal(ConnectionParams connectionParams) {
        // connectionParams is dereferenced without checks in exec(), so it must not be null.
        this.connectionParams = connectionParams;
    }


    // ======================
    // Private Methods
    // ======================

    private void switchLoggingToConnectedMode() {
        // Called before the disclaimer check and the connect; every failure path in exec() calls
        // switchLoggingToDisconnectedMode to undo it.
        LoggingCustomizer loggingCustomizer = SingletonRegistry.getSingleton(LoggingCustomizer.class);

        loggingCustomizer.initConnectedMode();

        loggingCustomizer.logSessionLoadingMessage();

        // Profiler
        Profiler.getInstance().setup();
        ConnectionManager connectionManager = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);

        try {
            LoggingConfigurationProvider configurationProvider = SingletonRegistry.getSingleton(LoggingConfigurationProvider.class);
            // A configuration error is only logged, leaving queue tracing as it was; login carries
            // on.
            connectionManager.setQueueTracingEnabled(configurationProvider.getEnableQueueTracingValue());
        } catch (ConfigurationException e) {
            log.error("", e);
        }

    }

    private void switchLoggingToDisconnectedMode() {
        // Undoes switchLoggingToConnectedMode: closes the FIX log and disables queue tracing on
        // the order routing manager.
        LoggingCustomizer loggingCustomizer = SingletonRegistry.getSingleton(LoggingCustomizer.class);
        loggingCustomizer.logConnectionFailedMessage();
        loggingCustomizer.closeFixLog();
        ConnectionManager connectionManager = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
        connectionManager.setQueueTracingEnabled(false);
    }

    // ===============
    // Abstract Methods
    // ===============

    /**
     * Obtains the Connection State Listener, obtained here because in one case it is from GUI context and in
     * the other one in Batch context.
     *
     * @return the instance of {@link com.norvidor.client.connection.IConnectionStateListener} that will be invoked to signal the progress of the
     * Login using some custom way (from onScreen progress feedback to log in a Batch context)
     */
    protected abstract IConnectionStateListener getConnectionStateListener();


    /**
     * Collects the user's acceptance of the disclaimer when the disclaimer policy is enabled.
     *
     * @param username the username to validate.
     * @param password the password to validate.
     * @return true if the user accepts the disclaimer or false otherwise.
     * @throws ConnectionException if the acceptance could not be collected.
     */
    protected abstract boolean collectDisclaimerAcceptance(String username, String password) throws ConnectionException;

    // ==================================
    // Goal Interface Methods (GUI or Batch)
    // ==================================

    @Override
    public void exec() {

        IConnectionStateListener csl = getConnectionStateListener();
        // Connecting is signaled first; a declined disclaimer then sends no further signal, while
        // connect errors end with connectionFailed or permissionFailed.
        csl.signalConnectingStatus();

        boolean useCancelOnDisconnect = connectionParams.useCancelOnDisconnect();

        User user = new User(connectionParams.getUsername());
        user.setPassword(connectionParams.getPassword());
        user.setUseCancelOnDisconnect(useCancelOnDisconnect);
        
        // Switched before the try so logging is already in connected mode for the disclaimer step
        // and both connects.
        switchLoggingToConnectedMode();

        try {
            // The registry flag "disclaimer" defaults to false; when set, a declined disclaimer
            // fails the goal before any connection is made.
            if (DISCLAIMER && !collectDisclaimerAcceptance(user.getName(), user.getPassword())) {
                setSuccess(false);
                switchLoggingToDisconnectedMode();
                markAsFinished();
                return;
            }

            OrderRoutingConnectionManager orderRoutingConnectionManager = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
            // Order routing connects first; if it throws, no market data connection is attempted.
            orderRoutingConnectionManager.connect(user, ConnectionValidator.instance().getOrderRoutingSessionSettings());
            
            // The flag lives on ConnectionManager and is set by InitGoal from the optional fourth
            // command-line argument.
            if (ConnectionManager.isSeparateMarketData())
            {
            	MarketDataConnectionManager marketDataConnectionManager = SingletonRegistry.getSingleton(MarketDataConnectionManager.class);
            	try {
            		marketDataConnectionManager.connect(user, ConnectionValidator.instance().getMarketDataSessionSettings());
            	} catch (ConnectionException | PermissionException e) {
            		// The order routing session is already up: it is closed again, so the failed login
            		// leaves no session behind and a later login is not refused as already connected.
            		orderRoutingConnectionManager.doCleanUp();
            		orderRoutingConnectionManager.disconnect();
            		throw e;
            	}
            }
            
        } catch (ConnectionException e) {
            // The exception message serves as the lookup key for the localized ConnectionFailure
            // text.
            String localMessage = Lang.instance().getLocalString(ConnectionFailure.class, e.getMessage());
            // True only when the exception carries a non-null code.
            boolean error_provided = e.getCode() != null;
            csl.connectionFailed(localMessage, error_provided);
            setSuccess(false);
            switchLoggingToDisconnectedMode();
            markAsFinished();
            return;
        } catch (PermissionException e) {
            String localMessage = Lang.instance().getLocalString(ConnectionFailure.class, e.getMessage());
            csl.permissionFailed(localMessage);
            setSuccess(false);
            switchLoggingToDisconnectedMode();
            markAsFinished();
            return;
        }

        // if every thing is ok, save the last username to file
        ConnectionPersister.saveLastUsernameLoggedIntoFile(connectionParams.getUsername());

        
        // Reached only when every required connect succeeded; the username has already been saved
        // at this point.
        csl.signalConnectedStatus(connectionParams.getUsername());
        // Save errors are caught inside, so the status event below is published even if persisting
        // fails.
        updateCancelOnDisconnectPreferences(useCancelOnDisconnect);
        InternalEventService.getInstance().publish(new CancelOnDisconnectStatusEvent(useCancelOnDisconnect));
        markAsFinished();
    }

    /**
     * Any exception is caught and logged here, so a failed preference save never fails the login.
     */
    private void updateCancelOnDisconnectPreferences(boolean useCancelOnDisconnect) {
        try {
            CancelOnDisconnectConfigurationProvider cancelOnDisconnectConfigurationProvider = SingletonRegistry.getSingleton(CancelOnDisconnectConfigurationProvider.class);
            cancelOnDisconnectConfigurationProvider.savePreferences(useCancelOnDisconnect);
        } catch (Exception e) {
            log.error("Error intentando guardar preferencia 'UseCancelOnDisconnect => " +
                    useCancelOnDisconnect, e);
        }
    }
}
