/*
 * Editor module for the application language. getUI builds the LangPreferencesPanel on first call
 * and resyncs it with stored preferences on every call, and savePreferences writes the panel's
 * chosen language through Lang.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

public class LangPreferencesEditor extends Observable implements PreferencesEditorInterface {
	
	private static final String fTITLE = "LangPrefs";

	private LangPreferencesPanel langSettingsPanel;

	public String getF_APP_LOG_LEVEL_DEFAULT() {
		return Lang.instance().getLanguage();
	}

	public String getTitle() {
		return fTITLE;
	}

	public JComponent getUI() throws ConfigurationException
	{
		if (langSettingsPanel == null) {
			langSettingsPanel = new LangPreferencesPanel(this);
			langSettingsPanel.setPreferredSize(new Dimension(200, 500));
		}
		langSettingsPanel.matchGuiToStoredPreferences();
		return langSettingsPanel;
	}


	public String getAppLanguageValue ( ) throws ConfigurationException
	{
		return Lang.instance().getLanguage();
	}


	/**
	 * Reads from the panel, so getUI must have run at least once before this is called. A null
	 * choice is not written. The method returns true in every case where no exception is thrown.
	 */
	public boolean savePreferences () throws ConfigurationException
	{
		String chosen = langSettingsPanel.getAppLanguageValue();
		if (chosen != null) 
			Lang.instance().saveLanguageOptionToFile(chosen);

		return true;
	}
}
