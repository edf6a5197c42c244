/*
 * Edits one news preference, whether sound is enabled, stored in the shared OasisPreferences
 * instance under node "News" and key "sound", defaulting to false. getUI builds a
 * NewsPreferencesPanel once and refreshes it from storage on each call. savePreferences reads the
 * panel's choice back, persists it and notifies observers.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewsPreferencesEditor extends Observable implements
		PreferencesEditorInterface {

	private final Log log = LogFactory
			.getLog(GeneralLookPreferencesEditor.class);
	public static final String NAME = "NewsPreferencesEditor";
	private static final String TITLE = "NewsView";
	private NewsPreferencesPanel prefSettingsPanel;

	public static final String NEWS_NODE_NAME = "News";
	public static final String NEWS_SOUND_KEY = "sound";
	public static final boolean NEWS_SOUND_DEFAULT = false;

	private final String NEWS_TITLE = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_news_title);
	public final String NEWS_SOUND = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_news_sound);
	public final String NEWS_ENABLE_SOUND = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_news_enable_sound);

	@Override
	public String getTitle() {
		return TITLE;
	}

	/**
	 * A missing value reads as NEWS_SOUND_DEFAULT, which is false.
	 */
	public boolean getEnableSound() throws ConfigurationException {
		return getPrefs().getBoolean(NEWS_NODE_NAME,
				NEWS_SOUND_KEY, NEWS_SOUND_DEFAULT);
	}

	@Override
	public JComponent getUI() {
		// The panel is created once and reused, but it reloads stored values on every call, so any
		// unsaved edits are replaced.
		if (prefSettingsPanel == null) {
			prefSettingsPanel = new NewsPreferencesPanel(this);
			prefSettingsPanel.setPreferredSize(new Dimension(200, 500));
		}
		prefSettingsPanel.matchGuiToStoredPreferences(); // Show stored values
		return prefSettingsPanel;
	}

	private void validateData() throws ConfigurationException {
	}

	@Override
	public boolean savePreferences() throws ConfigurationException {
		validateData();
		OasisPreferences prefs = getPrefs();
		prefs.put(NEWS_NODE_NAME, NEWS_SOUND_KEY, prefSettingsPanel
				.getEnableSound().toString());
		prefs.save();
		setChanged();
		notifyObservers(this);
		return true;
	}

	private OasisPreferences getPrefs() {
		return OasisPreferences.instance();
	}
}
