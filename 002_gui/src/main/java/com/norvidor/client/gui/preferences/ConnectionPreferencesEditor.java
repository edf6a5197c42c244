/*
 * Records the name of the current connection line as the last connection in the Connection
 * preferences node, and reads that value back for a named user. savePreferences takes the name
 * from the ConnectionLineManager instance, stores and saves it, then notifies observers.
 * getLastConnection reads through the per-user preferences lookup instead of the default instance
 * used for saving. No panel backs this editor, so getUI cannot be used to show it.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.OasisFileUtils;

import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionPreferencesEditor extends Observable implements PreferencesEditorInterface {
	private final Log log = LogFactory.getLog(ConnectionPreferencesEditor.class);	
	private static final String fTITLE = "ConnectionPrefs";
	private static final String fCONNECTION_NODE_NAME = "Connection";
	private static final String f_LAST_CONNECTION = "LastConnection";
	/**
	 * Value returned by getLastConnection when nothing is stored; unlike the keys, it is an
	 * instance field rather than a static constant.
	 */
	private String f_LAST_CONNECTION_DEFAULT = "";

	public ConnectionPreferencesEditor() {
	}

	@Override
	public String getTitle() {
		return fTITLE;
	}

	/**
	 * Reads from the preferences of the given user, the file savePreferences writes to when that
	 * user is logged in. A null or empty username throws before any lookup. Returns "" when
	 * nothing was stored.
	 */
	public String getLastConnection(String username) throws ConfigurationException {
		if (username == null || username.isEmpty()) throw new ConfigurationException("invalid username '"+username+"'");
		return OasisPreferences.instance(OasisFileUtils.getOasisApp(), username).get(fCONNECTION_NODE_NAME, f_LAST_CONNECTION, f_LAST_CONNECTION_DEFAULT);
	}

	@Override
	public boolean savePreferences() throws ConfigurationException {
		try {
			ConnectionLineManager clm = ConnectionLineManager.instance();
			log.info(" saving  "+clm.getConnectionLineName());
			OasisPreferences.instance().put(fCONNECTION_NODE_NAME, f_LAST_CONNECTION, clm.getConnectionLineName());

			OasisPreferences.instance().save();
			// Observable only delivers notifyObservers after setChanged, so dropping this line
			// silently stops observer updates.
			setChanged();
			notifyObservers(this);
			return true;
		} catch (Exception e) {
			log.error(e, e);
			return false;
		}
	}

	@Override
	public JComponent getUI() throws ConfigurationException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
