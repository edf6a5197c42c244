/*
 * Keeps the login and main windows, created lazily, and the current connection state, and turns
 * connection events into updates of those windows. getInstance builds the single instance on its
 * first call. The constructor starts in a DisconnectedState and installs a handler for forced
 * disconnections. That handler stops the running procedure and submits a forced-disconnect
 * procedure. Each ConnectionStateListener callback passes its window work to
 * SwingTools.invokeAndWait and logs any failure instead of rethrowing it. A successful connection
 * saves the username and connection preferences, hides the login window and shows the main window
 * as connected.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.connection.ConnectionPersister;
import com.norvidor.client.connection.ConnectionState;
import com.norvidor.client.connection.DisconnectedState;
import com.norvidor.client.connection.ForcedDisconnectionListener;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.gui.lifecycle.procedures.OasisForcedDisconnectProcedure;
import com.norvidor.client.gui.preferences.ConnectionPreferencesEditor;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.ProcedureExecutor;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GUIConnectionAdmin {

    private final static Log log = LogFactory.getLog(GUIConnectionAdmin.class);

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static GUIConnectionAdmin singleton = null;

    private ConnectionState currentConnectionState = null;

    /**
     * Built by getLogin or getRefreshedLogin when null, and set back to null by clearLogin.
     */
    private volatile Login login = null;
    private MainWindow mainWindow = null;

    private final ConnectionStateListener connectionStateListener = new ConnectionStateListener();

    private GUIConnectionAdmin() {

        currentConnectionState = new DisconnectedState();
        // Building the admin is what registers the forced-disconnection handler globally, so
        // forced disconnects are handled only after getInstance has run once.
        ForcedDisconnectionListener.setInstance(new ForcedDisconnectionListenerImpl());

    }

    public static GUIConnectionAdmin getInstance() {

        if(singleton == null) {
            log.debug("Creating new instance.");
            singleton = new GUIConnectionAdmin();
        }

        return singleton;
    }

    private class ForcedDisconnectionListenerImpl extends ForcedDisconnectionListener {

        public void forcedDisconnection() {

            // Importante siempre detener el flujo de Procedures que haya antes de iniciar Disconnect
            log.warn("Initiating forcedOasisDisconnectProcedure..");
            ProcedureExecutor.instance().stopCurrent();
            Procedure disconnectProc = new OasisForcedDisconnectProcedure();
            ProcedureExecutor.instance().submit(disconnectProc);

        }
    }

    public ConnectionStateListener getConnectionStateListener() {

        return connectionStateListener;
    }

    public Login getLogin() {

        if(login == null) {
            log.info("Instantiating class Login..");
            login = new Login(this);
        }

        return login;
    }

    /**
     * Unlike getLogin, a login window that already exists gets refreshLabels, so reusing the
     * window still shows current label texts.
     */
    public Login getRefreshedLogin() {

        if(login == null) {
            log.debug("Instantiating class Login..");
            login = new Login(this);
        }
        else
            login.refreshLabels();

        return login;
    }

    /**
     * Disposes the window and drops the reference, so the next getLogin call builds a new Login
     * bound to this admin.
     */
    public void clearLogin() {

        if(login != null)
            login.dispose();

        login = null;
        log.debug("..clearLogin() done.");
    }

    /**
     * The next getMainWindow call after this builds a new MainWindow.
     */
    public void resetMainWindowReference() {

        if(mainWindow != null)
            mainWindow.dispose();

        mainWindow = null;
        log.debug("..resetMainWindowReference() done.");
    }

    public MainWindow getMainWindow() {

        if(mainWindow == null) {
            log.debug("Instantiating class MainWindow..");
            mainWindow = new MainWindow();
        }

        return mainWindow;
    }

    public ConnectionState getCurrentConnectionState() {
        return currentConnectionState;
    }

    public void setCurrentConnectionState(ConnectionState currentConnectionState) {
        this.currentConnectionState = currentConnectionState;
    }

    public void enableAndShowMainWindow() {

        log.debug("SHOWING CONNECTED MAIN WINDOW.. ");
        try {
            SwingTools.invokeAndWait(new Runnable() {
                public void run() {
                    // getMainWindow runs inside the runnable, so a missing main window is also
                    // created by that call.
                    getMainWindow().showAsConnected();
                }
            });
        } catch(InvocationTargetException e) {
            log.error("", e);
        } catch(InterruptedException e) {
            log.error("", e);
        }

        log.debug("..Main window now connected.");
    }

    /**
     * Handed out through getConnectionStateListener, and every callback routes its window changes
     * through exec.
     */
    private class ConnectionStateListener implements IConnectionStateListener {

        /**
         * Blocks the caller until the runnable has finished, and only logs
         * InvocationTargetException and InterruptedException, so a window failure never reaches
         * the connection code.
         */
        private void exec(Runnable r) {

            try {
                SwingTools.invokeAndWait(r);
            } catch(InvocationTargetException e) {
                log.error("", e);
            } catch(InterruptedException e) {
                log.error("", e);
            }
        }

        /**
         * Returns the login window to idle: error shown, password cleared, disconnected buttons,
         * no progress bar, default cursor.
         */
        public void connectionFailed(final String message, final boolean error_provided) {

            exec(() -> {
                getLogin().showConnectionError(message, error_provided);
                getLogin().cleanPasswField();
                getLogin().updateButtonsToDisconnectedState();
                getLogin().showProgressBar(false);
                getLogin().showDefaultCursor();
            });
        }

        public void permissionFailed(final String message) {

            exec(() -> {
                getLogin().showPermissionError(message);
                getLogin().cleanPasswField();
                getLogin().updateButtonsToDisconnectedState();
                getLogin().showProgressBar(false);
                getLogin().showDefaultCursor();
            });
        }

        public void signalConnectingStatus() {

            exec(() -> {
                // The buttons switch to the connected layout already while the attempt is in
                // progress, together with the progress bar and wait cursor.
                getLogin().updateButtonsToConnectedState();
                getLogin().showProgressBar(true);
                getLogin().showWaitCursor();
            });
        }

        public void signalConnectedStatus(final String user) {

            exec(() -> {
                // The username is saved before the login window hides, so it is stored even if
                // showing the main window fails.
                ConnectionPersister.saveLastUsernameLoggedIntoFile(user);
                // and the connection line, which the login window selects again for this user
                try {
                    SingletonRegistry.getSingleton(ConnectionPreferencesEditor.class).savePreferences();
                } catch(ConfigurationException e) {
                    // A failure to save preferences is only logged, and the switch to the main
                    // window still goes ahead.
                    log.error("", e);
                }
                getLogin().showProgressBar(false);
                getLogin().updateButtonsToConnectedState();
                getLogin().setVisible(false);
                enableAndShowMainWindow();
            });
        }

        public void signalDisconnectingStatus() {

            // Leaves the wait cursor on, and signalDisconnectedStatus later restores the default
            // cursor.
            exec(() -> {
                getLogin().cleanPasswField();
                getLogin().updateButtonsToDisconnectingState();
                getLogin().showProgressBar(false);
                getLogin().showWaitCursor();
            });
        }

        public void signalDisconnectedStatus() {

            exec(() -> {
                getLogin().showDefaultCursor();
                getLogin().updateButtonsToDisconnectedState();
            });
        }
    }
}
