/*
 * Connects the cancel-on-disconnect setting, held by a provider obtained from SingletonRegistry,
 * to its preferences panel. getUI creates the panel on first use and reloads it from stored
 * configuration on every call. savePreferences writes the panel's checkbox state back through the
 * provider. The panel is created only in getUI, so a save before then fails inside the catch and
 * returns false.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.CancelOnDisconnectConfigurationProvider;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PreferenceEditor for Cancel On Disconnect desired setting
 */
public class CancelOnDisconnectPreferencesEditor extends Observable implements PreferencesEditorInterface {

	private final Log log = LogFactory.getLog( CancelOnDisconnectPreferencesEditor.class );

	private static final String TITLE = "CancelOnDisconnectPrefs";

	private CancelOnDisconnectPreferencesPanel cancelOnDisconnectPreferencesPanel;

	private CancelOnDisconnectConfigurationProvider cancelOnDisconnectConfigurationProvider = SingletonRegistry.getSingleton(CancelOnDisconnectConfigurationProvider.class);

	public CancelOnDisconnectPreferencesEditor() {}

	@Override
	public String getTitle() {
		return TITLE;
	}
	
	@Override
	public JComponent getUI() throws ConfigurationException {
		// The same panel instance is reused, and each call re-reads the stored value, which
		// replaces any checkbox change that has not been saved.
		if( cancelOnDisconnectPreferencesPanel == null ) {
			cancelOnDisconnectPreferencesPanel = new CancelOnDisconnectPreferencesPanel( this );
			cancelOnDisconnectPreferencesPanel.setPreferredSize( new Dimension( 200,500 ) );
		}
		cancelOnDisconnectPreferencesPanel.matchGuiToStoredPreferences();
		return cancelOnDisconnectPreferencesPanel;
	}

	@Override
	public boolean savePreferences() throws ConfigurationException{
		// Any exception, including one from the provider, is logged and turned into a false result
		// instead of being propagated.
		try {
			cancelOnDisconnectConfigurationProvider.savePreferences(cancelOnDisconnectPreferencesPanel.getCancelOnDisconnectEnabled());
			return true;
		} catch (Exception e) {
			log.error(e,e);
			return false;
		}
	}

	/**
	 * Read by the panel's matchGuiToStoredPreferences to set the checkbox.
	 */
	public boolean getCancelOnDisconnectEnabled() throws ConfigurationException {
		return cancelOnDisconnectConfigurationProvider.getCancelOnDisconnectEnabled();
	}
}
