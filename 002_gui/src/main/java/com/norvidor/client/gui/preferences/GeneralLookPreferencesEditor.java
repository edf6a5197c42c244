/*
 * Stores the selected theme name and three wheel flags (price, size, visible size) in the Gral
 * preferences node, and maps theme display names to JGoodies Plastic theme classes. getUI builds a
 * GeneralLookPreferencesPanel once and refreshes it from stored values on each call.
 * savePreferences copies the panel's values into the store, saves, and notifies observers.
 * getThemeClass lets callers turn the name from getSelectedThemeName into a theme class.
 */
package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.jgoodies.looks.plastic.theme.DarkStar;
import com.jgoodies.looks.plastic.theme.DesertBlue;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OasisPreferences;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GeneralLookPreferencesEditor extends Observable implements PreferencesEditorInterface {
	private final Log log = LogFactory.getLog(GeneralLookPreferencesEditor.class);
	private static final String fTITLE = "GeneralPrefs";
	private static final String fGRAL_NODE_NAME    = "Gral";

	private static final String fSELECTED_THEME_KEY = "SelectedTheme";
	/**
	 * Matches a key of themenamesToClass, so the default name resolves to BrownSugar in
	 * getThemeClass.
	 */
	public static final String fTHEME_DEFAULT = "Brown Sugar";

	@SuppressWarnings("hiding")
	private static final String WHEEL_PRICE_KEY = "wheelPrice";
	private static final String WHEEL_PRICE_DEFAULT = "false";
	@SuppressWarnings("hiding")
	private static final String WHEEL_SIZE_KEY = "wheelSize";
	private static final String WHEEL_SIZE_DEFAULT = "false";
	@SuppressWarnings("hiding")
	private static final String WHEEL_VISIBLE_SIZE_KEY = "wheelVisibleSize";
	private static final String WHEEL_VISIBLE_SIZE_DEFAULT = "false";

	private GeneralLookPreferencesPanel prefSettingsPanel;
	/**
	 * Filled once in the constructor with three entries; lookups need the exact name, case
	 * included.
	 */
	private Hashtable<String, Class<? extends PlasticTheme>> themenamesToClass = null;

	@Override
	public String getTitle() {
		return fTITLE;
	}

	public GeneralLookPreferencesEditor() {
		themenamesToClass = new Hashtable<>();
		loadThemeClasses();
	}

	private void loadThemeClasses() {
		themenamesToClass.put("Brown Sugar", BrownSugar.class);
		themenamesToClass.put("Dark Star", DarkStar.class);
		themenamesToClass.put("Desert Blue", DesertBlue.class);
	}

	@Override
	public JComponent getUI() throws ConfigurationException {
		if (prefSettingsPanel == null) {
			prefSettingsPanel = new GeneralLookPreferencesPanel(this);
			prefSettingsPanel.setPreferredSize(new Dimension(200, 500));
		}
		prefSettingsPanel.matchGuiToStoredPreferences();
		return prefSettingsPanel;
	}

	public String getSelectedThemeName() throws ConfigurationException {
		return OasisPreferences.instance().get(fGRAL_NODE_NAME, fSELECTED_THEME_KEY, fTHEME_DEFAULT);
	}

	/**
	 * Each wheel getter parses the stored text: only "true", in any case, gives true, so a missing
	 * key or any other text yields false.
	 */
	public Boolean getWheelPrice() throws ConfigurationException {
		final String isSelectedStr = OasisPreferences.instance().get(fGRAL_NODE_NAME, WHEEL_PRICE_KEY, WHEEL_PRICE_DEFAULT);
		return Boolean.parseBoolean(isSelectedStr);
	}

	public Boolean getWheelSize() throws ConfigurationException {
		final String isSelectedStr = OasisPreferences.instance().get(fGRAL_NODE_NAME, WHEEL_SIZE_KEY, WHEEL_SIZE_DEFAULT);
		return Boolean.parseBoolean(isSelectedStr);
	}

	public Boolean getWheelVisibleSize() throws ConfigurationException {
		final String isSelectedStr = OasisPreferences.instance().get(fGRAL_NODE_NAME, WHEEL_VISIBLE_SIZE_KEY, WHEEL_VISIBLE_SIZE_DEFAULT);
		return Boolean.parseBoolean(isSelectedStr);
	}

	/**
	 * Returns null for any name other than the three registered, for example a stored name with
	 * different spelling or case.
	 */
	public Class<? extends PlasticTheme> getThemeClass(String themeName) {
		return themenamesToClass.get(themeName);
	}

	@Override
	public boolean savePreferences() throws ConfigurationException {
		try {
			OasisPreferences prefs = OasisPreferences.instance();
			// The panel exists only after getUI has run; otherwise this line throws, the exception
			// is caught, and false is returned.
			prefs.put(fGRAL_NODE_NAME, fSELECTED_THEME_KEY, prefSettingsPanel.getSelectedTheme());
			prefs.put(fGRAL_NODE_NAME, WHEEL_PRICE_KEY, prefSettingsPanel.getWheelPrice());
			prefs.put(fGRAL_NODE_NAME, WHEEL_SIZE_KEY, prefSettingsPanel.getWheelSize());
			prefs.put(fGRAL_NODE_NAME, WHEEL_VISIBLE_SIZE_KEY, prefSettingsPanel.getWheelVisibleSize());
			// All four values are written by this single save, after the puts.
			prefs.save();
			setChanged();
			notifyObservers(this);
			return true;
		} catch (Exception e) {
			log.error(e, e);
			return false;
		}
	}

}
