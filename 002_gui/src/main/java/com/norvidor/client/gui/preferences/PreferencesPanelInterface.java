/*
 * Contract for a preferences panel that refreshes its widgets from stored values or from defaults.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;

public interface PreferencesPanelInterface {

	void matchGuiToDefaultPreferences();

	void matchGuiToStoredPreferences() throws ConfigurationException;
}
