/*
 * Contract for a preferences editor: it supplies its Swing component and a title, and saves,
 * reporting success as a boolean.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;

import javax.swing.JComponent;

public interface PreferencesEditorInterface {

	JComponent getUI() throws ConfigurationException;

	String getTitle();

	boolean savePreferences() throws ConfigurationException;
}
