/*
 * Connects the client to a FIX counterparty through a QuickFIX/J socket initiator, and is itself
 * the QuickFIX Application that receives every session callback. connect builds the session
 * settings, starts the initiator and records the first session in the session container. It then
 * blocks on this object's monitor until onLogon or onLogout calls notify, or until the timeout
 * elapses. Outgoing client events are translated to FIX messages, stamped with routing headers
 * from the session data and sent with Session.sendToTarget; incoming application messages and
 * logon replies are queued on the FIX-to-client translator. The isLogonOk, isLogout and
 * disconnectRequired flags are written by the callbacks and by disconnect, and read by connect to
 * choose between success, timeout and rejection.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.arch.common.SessionData;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.fix.translators.ClientToFixInterface;
import com.norvidor.client.communications.fix.translators.ClientToFix_EventTranslator;
import com.norvidor.client.communications.fix.translators.FixToClientInterface;
import com.norvidor.client.communications.fix.translators.FixToClient_EventTranslator;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ServerTimeEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.preferences.LoggingCustomizer;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.util.proxy.ProxyVersion;
import com.norvidor.client.util.proxy.SimpleProxySettings;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.interfaces.OasisWebServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.Connector;
import quickfix.DefaultMessageFactory;
import quickfix.DoNotSend;
import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.IncorrectDataFormat;
import quickfix.IncorrectTagValue;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.RejectLogon;
import quickfix.RuntimeError;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.UnsupportedMessageType;
import quickfix.field.BeginString;
import quickfix.field.DeliverToCompID;
import quickfix.field.EncryptMethod;
import quickfix.field.MsgType;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.Password;
import quickfix.field.SenderCompID;
import quickfix.field.SendingTime;
import quickfix.field.TargetCompID;
import quickfix.field.Text;
import quickfix.field.Username;
import quickfix.fixt11.Logout;

public abstract class FixConnector implements IConnector, Application {

    private static final Log log = LogFactory.getLog(FixConnector.class);
    /**
     * waitForLogonConfirmation waits in TIME_SPEND steps until its counter reaches TIME_WAIT, so
     * it waits at most 30000 / 400 = 75 times, roughly 30 seconds.
     */
    private static long TIME_WAIT = 30000;
    private static long TIME_SPEND = 400;
    /**
     * Volatile because QuickFIX callback threads set it while the connecting thread and
     * isConnected read it.
     */
    protected volatile boolean isLogonOk = false;
    private boolean isLogout = false;
    /**
     * Set only by disconnect and reset by connect; a logout without it counts as forced in
     * onLogout and as a rejected logon in connect.
     */
    private boolean disconnectRequired = false;
    private User lastUserLogin;
    private final LoggingCustomizer userlogFix;
    private Connector initiator;
    private final ConnectionManager connMgr;
    /**
     * Disconnect and cleanup replace this reference with a new empty container rather than
     * emptying it, so a caller still holding the container returned by connect keeps the old
     * instance.
     */
    private SessionDataContainer sessionDataContainer = null;
    private volatile ClientToFixInterface clientToFixTranslator = null;
    private volatile FixToClientInterface fixToClientTranslator = null;
    /**
     * Time of the last ServerTimeEvent; starting at 0 makes the first received message publish
     * one.
     */
    private long lastClockAlign = 0;
    /**
     * Field initializers run before the constructor body, so both limits are already set when the
     * public constructor logs them.
     */
    private final long CLOCK_ADJUST_PERIOD = getDefaultClockAdjust();
    private final int QUICKFIX_QUEUE_CAPACITY = getDefaultFixQueueCapacity();

    private long getDefaultClockAdjust() {
        // Long.getLong returns the default when the clockAdjustPeriod system property is absent or
        // not a valid long.
        return Long.getLong("clockAdjustPeriod", 1000); //wait 1 second by default before overwriting client clock
    }

    private int getDefaultFixQueueCapacity() {
        // Integer.getInteger falls back to 1000000 when quickfixQueueCapacity is absent or not a
        // valid int; the value bounds the initiator's queue in buildInitiator.
        return Integer.getInteger("quickfixQueueCapacity", 1000000); //capacity
    }

    /**
     * Uses the singleton logger, new translators and the connection manager's own session
     * container, so both objects share one container until this connector replaces it.
     */
    public FixConnector(final ConnectionManager connectionManager) throws FixException {
        this(connectionManager,
                SingletonRegistry.getSingleton(LoggingCustomizer.class),
                new ClientToFix_EventTranslator(), new FixToClient_EventTranslator(),
                connectionManager.getSessionDataContainer());

        log.info("Clock adjustment period : " + CLOCK_ADJUST_PERIOD + "ms");
        log.info("QuickFix queue capacity : " + QUICKFIX_QUEUE_CAPACITY);
    }

    private FixConnector(ConnectionManager connectionManager,
            LoggingCustomizer loggerCustomizer,
            ClientToFixInterface clientToFixInterface,
            FixToClientInterface fixToClientInterface,
            SessionDataContainer sessionDataContainer) throws FixException {

        this.userlogFix = loggerCustomizer;
        this.connMgr = connectionManager;
        this.clientToFixTranslator = clientToFixInterface;
        this.fixToClientTranslator = fixToClientInterface;
        this.sessionDataContainer = sessionDataContainer;
    }

    protected User getLastUserLogin() {

        return lastUserLogin;
    }

    @Override
    public void disconnect(final SessionDataContainer dataContainer) throws ConnectionException {
        // Set before the Logout goes out, so the onLogout it triggers reports the disconnect as
        // requested (forced = false).
        disconnectRequired = true;
        final Message logoutMessage = new Logout();

        // With no recorded session, as before any connect, no Logout is sent but the state is
        // still reset.
        if (dataContainer.getSessionOther() != null) {
            sendSingleMessage(logoutMessage, dataContainer.getSessionOther());
        }
        lastUserLogin = null; //do not allow disconnects twice
        sessionDataContainer = new SessionDataContainer();//Se limpia session container
    }

    @Override
    public void fromAdmin(final Message message, final SessionID sessionID)
            throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue,
            RejectLogon {

        log.info("QF App - fromAdmin " + message);

        try {
            // Among admin messages only the logon is queued, and the translator is started first
            // so the logon reply is consumed; every admin message still feeds the clock and the
            // user log.
            if (FixMessageTypeResolver.isLogonMessage(message)) {
                fixToClientTranslator.start();
                publishMessage(message);
            }

            // Runs inside the try so that a failure in the clock or the log cannot escape into
            // QuickFIX.
            updateAppClock(message);
            userlogFix.publish(message.toString());
        } catch (Exception e) {
            /*
             Exceptions in this scope should not prevent QuickFix from keeping the socket alive
             */
            log.error("Error processing FIX admin message: " + message, e);
        }
    }

    @Override
    public void fromApp(Message message, SessionID sessionID) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue,
            UnsupportedMessageType {


        if (log.isDebugEnabled()) {
            log.debug("QF App - fromApp : " + message);
        }

        try {
            userlogFix.publish(message.toString());
            publishMessage(message);
            updateAppClock(message);
        } catch (Exception e) {
            /*
             Exceptions in this scope should not prevent QuickFix from keeping the socket alive
             */
            log.error("Error processing FIX application message: " + message, e);
        }
    }

    /**
     * Publishes the header's SendingTime as server time at most once per CLOCK_ADJUST_PERIOD. With
     * a 1000 ms period and the last alignment at 4500, a message at 5000 is skipped (500 < 1000);
     * one at 5600 publishes and moves lastClockAlign to 5600. The timestamp is taken before
     * SendingTime is read, so a message lacking that field still uses up the window.
     */
    private void updateAppClock(Message message) {


        long now = System.currentTimeMillis();

        //overwriting the clock needs to be done sparsely to prevent performance degradation
        if (now - lastClockAlign < CLOCK_ADJUST_PERIOD) {
            return;
        } else {
            lastClockAlign = now;
        }

        SendingTime time = new SendingTime();

        try {
            message.getHeader().getField(time);
            Date date = time.getValue();
            InternalEventService.getInstance().publish(new ServerTimeEvent(date));
            log.info("sent ServerTimeEvent");
        } catch (FieldNotFound e) {
            log.warn("FieldNotFound " + e.getMessage());
        }
    }

    @Override
    public void onCreate(SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("QF App - onCreate" + sessionID);
        }
    }

    @Override
    public synchronized void onLogon(SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("QF App - onLogon" + sessionID);
        }

        isLogonOk = true;
        notify();
    }

    /**
     * Handles a forced disconnect exactly like a logout.
     */
    public void onForcedDisconnect(SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("QF App - onForcedDisconnect" + sessionID);
        }

        onLogout(sessionID);
    }

    @Override
    public synchronized void onLogout(final SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("QF App - onLogout " + sessionID);
        }

        // Captured before the flag is cleared: a logout that arrives before any logon is a failed
        // attempt, and connect handles it instead of the disconnection actions.
        final boolean failedConnectionAttempt = !isLogonOk;
        isLogonOk = false;
        isLogout = true;
        final SessionData disconnectedSession = getSessionFor(sessionID);

        if (!failedConnectionAttempt) { //we don't want to publish these events if we didn't complete the logon
            doActionsForDisconnectionOf(disconnectedSession);
        }

        // Wakes a connect still waiting for logon so it can see isLogout; the translator stops
        // only after disconnection has been handled.
        notify();
        fixToClientTranslator.stop();
    }

    /**
     * Returns the container's single other-messages session; the SessionID argument is not
     * consulted.
     */
    private SessionData getSessionFor(final SessionID sessionID) {
        return sessionDataContainer.getSessionOther();
    }

    private void doActionsForDisconnectionOf(final SessionData disconnectedSession) {
        try {
            // A disconnect counts as forced unless disconnect() ran first.
            final boolean forced = !disconnectRequired;
            // With an empty container or a single managed session the whole connection is torn
            // down; otherwise only this session is reported and removed from the container.
            if (sessionDataContainer.isEmpty()
                    || connMgr.getSessionQuantity() == 1) {

                doActionsForDisconnection(forced);
            } else {
                connMgr.notifyDisconnectedState(forced, disconnectedSession);
                sessionDataContainer.removeSession(disconnectedSession);
            }
        } catch (ConnectionException e) {
            // onLogout cannot throw checked exceptions, so the ConnectionException is wrapped.
            throw new RuntimeException(e);
        }
    }

    private void doActionsForDisconnection(final boolean forced) throws ConnectionException {
        if (initiator != null) {
            // Forced stop, then the reference is dropped so a later teardown skips it.
            initiator.stop(true);
            initiator = null;
        }
        //Se limpia session container
        sessionDataContainer = new SessionDataContainer();
        // A null session tells the connection manager that the whole connection went down, not a
        // single session.
        connMgr.notifyDisconnectedState(forced, null);
    }

    @Override
    public void toAdmin(Message message, SessionID sessionID) {

        if (log.isDebugEnabled()) {
            log.debug("QF App - toAdmin " + message);
        }

        // The logon is logged after addLogonField has inserted the masked password and before
        // addPasswordField writes the real one, so the log only ever shows asterisks.
        if (isMessageOfType(message, MsgType.LOGON)) {
            addLogonField(message);
            log.info("LOGON MESSAGE : " + message);
            addPasswordField(message);
        }

        // Outgoing resend requests are only logged, as errors; the message itself is left
        // unchanged.
        if (isMessageOfType(message, MsgType.RESEND_REQUEST)) {
            log.error("Error en mensaje:" + message.toString());
        }
    }

    /**
     * Agrega los mensajes de Logon al mensaje
     */
    private void addLogonField(Message message) {
        try {
            BeginString bs = new BeginString();
            message.getHeader().getField(bs);
            // Any protocol other than FIX.4.2 gets Username (copied from the header's
            // SenderCompID), a masked Password, EncryptMethod and a client description in Text.
            if (!bs.getValue().equals("FIX.4.2")) //Si no es FIX.4.2 agrego el UserName al mensaje (protocolo FIXT.1.1)
            {
                Username username = new Username();
                SenderCompID sender = new SenderCompID();
                String usernameStr = message.getHeader().getField(sender).getValue();
                username.setValue(usernameStr);
                Password passw = new Password();
                StringBuilder sb = new StringBuilder();
                int len = getPasswordValue().length();
                len = 6;    //masked placeholder; the real password is set afterwards in addPasswordField
                for (int i = 0; i < len; i++) {
                    sb.append("*");
                }
                passw.setValue(sb.toString());
                message.setField(username);
                message.setField(passw);
                //EncryptMethod
                EncryptMethod encrypt = new EncryptMethod();
                encrypt.setValue(0);
                message.setField(encrypt);

                ///Text
                Text text = new Text(SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppVersion().
                        concat("|").concat(System.getProperty("java.version")).concat(" ").concat(System.getProperty("sun.arch.data.model", "?")).concat("-bits"));
                message.setField(text);

            }
            message.removeField(141);
        } catch (FieldNotFound e) {
            log.error(e, e);
        }
    }

    /**
     * Agrega el password al mensaje de Logon
     */
    private void addPasswordField(Message message) {
        try {
            BeginString bs = new BeginString();
            message.getHeader().getField(bs);
            // Same protocol test as addLogonField, so the real password replaces exactly the
            // masked one written there.
            if (!bs.getValue().equals("FIX.4.2")) {
                // Agrego Password
                Password passw = new Password();
                passw.setValue(getPasswordValue());
                message.setField(passw);
            }
            message.removeField(141);
        } catch (FieldNotFound e) {
            log.error(e, e);
        }
    }

    /**
     * Retorna el password utilizado para el Logon
     */
    protected abstract String getPasswordValue();

    /**
     * Verifica y devuelve si un mensaje es de determinado tipo.
     */
    private boolean isMessageOfType(Message message, String type) {
        // A message without MsgType is logged and treated as not matching.
        try {
            if (type.equals(message.getHeader().getField(new MsgType()).getValue())) {
                return true;
            } else {
                return false;
            }
        } catch (FieldNotFound e) {
            log.error(e, e);
            return false;
        }
    }

    /**
     * Notifica el envio de mensaje a la aplicacion.
     */
    @Override
    public void toApp(Message message, SessionID sessionID)
            throws DoNotSend {
        if (log.isDebugEnabled()) {
            log.debug("QF App - toApp " + message);
        }
    }

    /**
     * Synchronized to serialize sends; it shares the monitor with onLogon, onLogout and the logon
     * wait, which releases it while waiting. An unknown session is logged and the message is
     * dropped.
     */
    private synchronized void sendSingleMessage(Message message, SessionData sd) {
        try {
            Session.sendToTarget(message, sd.getSID());

            //LOG de mensaje a enviar
            userlogFix.publish(message.toString());

            Profiler.getInstance().messageSent(message);

        } catch (SessionNotFound e) {
            log.error("session id: " + sd.getSID() + " not found", e);
        }

    }

    /**
     * A null translation sends nothing; an unsupported event is reported to the user as a status
     * message instead of being thrown.
     */
    @Override
    public void send(GenericEvent ge) {
        Message[] msg;
        try {
            msg = getTranslatedMessage(ge);
            if (msg != null) {
                sendMessages(addRoutingData(msg));
            }
        } catch (MessageException ex) {
            String text = "Error en mensaje enviado, mensaje " +
                    ex.getMessage() + " no soportado";
            InternalEventService.getInstance().publish(new StatusMessageEvent(text));
            log.error("", ex);
        }
    }

    /**
     * Modifies the messages in place and returns the same array; null entries are skipped.
     */
    private Message[] addRoutingData(final Message[] msg) {
        final int size = msg.length;

        for (int i = 0; i < size; i++) {
            final Message message = msg[i];

            if (message != null) {
                addRoutingData(message, sessionDataContainer.getSession(message));
            }

        }
        return msg;
    }

    private void addRoutingData(final Message msg, final SessionData sd) {
        
        final quickfix.Message.Header header = msg.getHeader();
        
        // DeliverToCompID is added only when the session has one, while TargetCompID and
        // SenderCompID always overwrite what the translator set.
        if (sd.getDeliver() != null){
            header.setField(new DeliverToCompID(sd.getDeliver()));        
        }

        header.setField(new TargetCompID(sd.getTarget())); //ID del destinatario de los mensajes the appFix
        header.setField(new SenderCompID(sd.getSender())); //ID del remitente de los mensajes the appFix
        
        // OnBehalfOfCompID carries the same value as SenderCompID.
        final OnBehalfOfCompID onBehalfTag = new OnBehalfOfCompID(sd.getSender());
        header.setField(onBehalfTag);        
    }

    private Message[] getTranslatedMessage(GenericEvent ge) throws MessageException {
        return clientToFixTranslator.getTranslatedEvent(ge);
    }

    private void sendMessages(Message[] cMsg) {
        try {
            // The try wraps the whole loop, so an exception on one message also leaves every later
            // message in the array unsent.
            for (int i = 0; i < cMsg.length; i++) {
                sendSingleMessage(cMsg[i], sessionDataContainer.getSession(cMsg[i]));
            }

        } catch (Exception e) {
            log.error(e, e);
        }
    }

    /**
     * The queue depth returned by the translator is passed to the profiler with the message.
     */
    private void publishMessage(Message message) {
        Profiler.getInstance().fixMessageReceived(message);

        int depth = fixToClientTranslator.enqueueIncoming(message);

        Profiler.getInstance().fixMessageInserted(message, depth);
    }

    @Override
    public SessionDataContainer connect(User user, SessionSettings settings) throws ConnectionException {

        try {

            // Resetting the flags first keeps state from an earlier session from ending the logon
            // wait early.
            lastUserLogin = user;
            isLogonOk = false;
            isLogout = false;
            disconnectRequired = false;
            ArrayList<SessionID> sessionsList = null;

            settings = getSessionSettings(user, settings);

            // The SocketUseSSL system property, when present, overrides the session setting
            final String useSSL = System.getProperty("SocketUseSSL");
            if (useSSL != null) {
                final boolean socketUseSSL = Boolean.valueOf(useSSL).booleanValue();
                settings.setBool("SocketUseSSL", socketUseSSL);
            }

            log.info("FIX SETTINGS : " + settings);
            // An in-memory store keeps nothing between connects, and the screen log has every
            // output option off.
            MessageStoreFactory messageStoreFactory = new MemoryStoreFactory();
            quickfix.LogFactory logFactory = new ScreenLogFactory(false, false, false);
            MessageFactory messageFactory = new DefaultMessageFactory();

            sessionsList = getSessionsFromInitiator(settings, sessionsList, messageStoreFactory, logFactory, messageFactory);
            setSessionsIntoSessionDataContainer(user, settings, sessionsList);
            waitForLogonConfirmation();

            // Neither flag set means the wait timed out. A logout that disconnect() did not
            // request means the server rejected the logon: the web service is asked for a reason,
            // and a reason other than "UNKNOWN" becomes a specific ConnectionFailure. Otherwise,
            // or when the web service fails, CHECK_FOR_EXISTING_CONNECTION is thrown.
            if (!isLogonOk && !isLogout) {
                cleanInitiatorAndSessionContainer();
                throw new ConnectionException(ConnectionFailure.TIMEOUT.toString());
            } else if (isLogout && !disconnectRequired) {
                cleanInitiatorAndSessionContainer();

                try {
                    final OasisWebServices webServices = OasisRegistry.instance().get(OasisWebServices.class);
                    final String reason = webServices.getRejectedLoginReason(user);

                    if (reason != null && !reason.equals("UNKNOWN")) {

                        final ConnectionFailure cf = ConnectionFailure.getInstance(reason);
                        // Not caught by the WSException handler below, so this specific failure
                        // reaches the caller.
                        throw new ConnectionException(cf, reason);
                    }
                } catch (WSException e) {
                    log.warn(ConnectionFailure.NO_CONNECTION_FAILURE_REASON_AVAILABLE.toString());
                }
                throw new ConnectionException(ConnectionFailure.CHECK_FOR_EXISTING_CONNECTION);

            } else {
                // Reached after a logon, or after a logout requested through disconnect during the
                // wait.
                return sessionDataContainer;
            }
        } catch (ConfigError e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (FieldConvertError e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }

    }

    private void cleanInitiatorAndSessionContainer() {
        if (initiator != null) {
            initiator.stop();
            initiator = null;
        }

        sessionDataContainer = new SessionDataContainer();//Se limpia el session container.
    }

    private void setSessionsIntoSessionDataContainer(User user, SessionSettings settings,
            ArrayList<SessionID> sessionsList) throws ConfigError {

        SessionData tempSession = null;
        // Only the first session from the initiator is used; an empty list throws
        // IndexOutOfBoundsException.
        SessionID sessionID0 = sessionsList.get(0);
        tempSession = new SessionData(sessionID0.toString(), sessionID0);
        tempSession.setUser(user);
        tempSession.setTarget(sessionID0.getTargetCompID());
        tempSession.setSender(sessionID0.getSenderCompID());
        // The connection manager's service administrator becomes the DeliverToCompID that
        // addRoutingData adds to outgoing headers.
        tempSession.setDeliver(connMgr.getServiceAdministrator());

        Properties sessionProperties = settings.getSessionProperties(sessionID0);
        log.info("Connecting as (" + tempSession.getSender() + "-"
                + tempSession.getTarget() + ") to "
                + sessionProperties.getProperty("SocketConnectHost") + ":"
                + sessionProperties.getProperty("SocketConnectPort"));


        // Stored as the other-messages session, which getSessionFor and disconnect read back.
        sessionDataContainer.setSessionToOtherMsg(tempSession);
    }

    private ArrayList<SessionID> getSessionsFromInitiator(SessionSettings settings,
            ArrayList<SessionID> sessionsList, MessageStoreFactory messageStoreFactory,
            quickfix.LogFactory logFactory, MessageFactory messageFactory) throws ConfigError, ConnectionException {
        try {
            // The initiator is stored before start so that cleanup can stop it if logon later
            // fails; a RuntimeError from start becomes a ConnectionException.
            initiator = buildInitiator(this, messageStoreFactory, settings, logFactory, messageFactory);
            initiator.start();
            sessionsList = initiator.getSessions();
            return sessionsList;
        } catch (RuntimeError e) {
            throw new ConnectionException(e.getLocalizedMessage());

        }
    }

    /**
     * Subclasses can override this to supply another Connector; the default SocketInitiator's
     * queue is bounded by QUICKFIX_QUEUE_CAPACITY.
     */
    protected Connector buildInitiator(Application app,
            MessageStoreFactory messageStoreFactory,
            SessionSettings sessionSettings,
            quickfix.LogFactory logFactory,
            MessageFactory messageFactory)
            throws ConfigError {

        log.info("Building SockeInitiator with queue size " + QUICKFIX_QUEUE_CAPACITY);
        return new SocketInitiator(app, messageStoreFactory, sessionSettings,
                logFactory, messageFactory, QUICKFIX_QUEUE_CAPACITY);

    }

    private SessionSettings getSessionSettings(User user, SessionSettings settings)
            throws ConfigError, FieldConvertError {

        // Settings are derived from the given ones, the user and the number of sessions the
        // connection manager reports.
        settings = SessionSettingManager.createSessionSetting(settings, user, connMgr.getSessionQuantity());

        // Configuracion de Logueo de mensajes a la salida estandar.
        settings.setString("ScreenLogEvents", "N");
        settings.setString("ScreenLogShowIncoming", "N");
        settings.setString("ScreenLogShowOutgoing", "N");

        SimpleProxySettings proxies = SimpleProxySettings.instance();
        // A proxy is used only when enabled and both host and port are non-blank after trimming;
        // its user and password are always set empty.
        if (proxies.isFixProxyActive()
                && !proxies.getFixProxyHost().trim().isEmpty()
                && !proxies.getFixProxyPort().trim().isEmpty()) {

            final String host = proxies.getFixProxyHost().trim();
            final String port = proxies.getFixProxyPort().trim();
            final ProxyVersion version = proxies.getFixProxyVersion();

            log.info("FIX Connection using proxy " + version.getDisplayValue() + " [" + host + ":" + port + "]");

            settings.setString("ProxyHost", host);
            settings.setString("ProxyPort", port);
            settings.setString("ProxyUser", "");
            settings.setString("ProxyPassword", "");
            settings.setString("ProxyType", version.getType());
            settings.setString("ProxyVersion", version.getVersion());
        } else {
            log.info("FIX Connection using direct connection.");
        }

        return settings;
    }

    /**
     * The counter grows by TIME_SPEND on every pass, even when notify ends a wait early, so the
     * total stays near TIME_WAIT. Flags are checked while holding the monitor, so a notify sent
     * before the wait begins is not lost. On interruption the method returns and connect decides
     * from the flags.
     */
    protected void waitForLogonConfirmation() {
        long counter = 0;
        try {
            synchronized (this) {
                while (counter < TIME_WAIT) {
                    if (isLogout || isLogonOk) {
                        counter = TIME_WAIT;
                    } else {
                        wait(TIME_SPEND);
                        counter += TIME_SPEND;
                    }
                }
            }
        } catch (InterruptedException e) {
            log.error(e, e);
        }
    }

    @Override
    public boolean isConnected() {
        // True from onLogon until the next logout, or until connect starts again.
        return isLogonOk;
    }

    @Override
    public void setQueueTracingEnabled(boolean b) {
        fixToClientTranslator.setQueueTracingEnabled(b);
    }
}
