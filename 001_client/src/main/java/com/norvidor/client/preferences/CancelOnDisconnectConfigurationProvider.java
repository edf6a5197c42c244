/*
 * Reads and writes one boolean preference, whether cancel-on-disconnect is enabled, under the
 * CancelOnDisconnect node of the application preferences, defaulting to false when unset.
 */
package com.norvidor.client.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CancelOnDisconnectConfigurationProvider {

    private static final Log log = LogFactory.getLog(CancelOnDisconnectConfigurationProvider.class);

    /*
     * Global Config
     */
    public static final String CANCEL_ON_DISCONNECT_ENABLED_KEY = "EnableCancelOnDisconnect";
    public static final boolean CANCEL_ON_DISCONNECT_ENABLED_DEFAULT = false;

    public static final String PREFERENCES_NODE_NAME = "CancelOnDisconnect";

    public CancelOnDisconnectConfigurationProvider(){
    }

    public boolean getCancelOnDisconnectEnabled() throws ConfigurationException {
        // Returns the default while the key is absent.
        return OasisPreferences.instance().getBoolean(PREFERENCES_NODE_NAME, CANCEL_ON_DISCONNECT_ENABLED_KEY, CANCEL_ON_DISCONNECT_ENABLED_DEFAULT);
    }

    /**
     * Stores the flag as "true" or "false" and persists it at once. Any exception from storing or
     * saving is logged and reported as a false return.
     */
    public boolean savePreferences(boolean cancelOnDisconnectEnabled) throws ConfigurationException {
        try {
            OasisPreferences prefs = OasisPreferences.instance();
            prefs.put(PREFERENCES_NODE_NAME, CANCEL_ON_DISCONNECT_ENABLED_KEY, Boolean.toString(cancelOnDisconnectEnabled));

            prefs.save();
            return true;
        } catch (Exception e) {
            log.error(e, e);
            return false;
        }
    }
}
