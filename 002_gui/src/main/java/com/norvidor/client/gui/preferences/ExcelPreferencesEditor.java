/*
 * Holds one boolean setting, whether the Excel contribution stop button is enabled, under the
 * Excel preferences node. getUI builds the ExcelPreferencesPanel once and then reloads its
 * checkbox from stored preferences on every call. savePreferences reads the checkbox back, stores
 * it as "true" or "false", saves, and notifies observers.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.preferences.OasisPreferences;

import java.awt.Dimension;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExcelPreferencesEditor extends Observable implements PreferencesEditorInterface {
	private static final Log log = LogFactory.getLog(ExcelPreferencesEditor.class);
	private static final String fTITLE = "ExcelPrefs";
	private static final String fEXCEL_NODE_NAME     = "Excel";
	private ExcelPreferencesPanel excelSettingsPanel;

	private static final String f_ENABLE_STOP_CONT_BUTTON_KEY = "EnableExcelContribStopBttn";
	private static final String f_ENABLE_STOP_CONT_BUTTON_DEFAULT = "false";

	public ExcelPreferencesEditor() {
	}

	@Override
	public String getTitle() {
		return fTITLE;
	}

	@Override
	public JComponent getUI() throws ConfigurationException {
		// savePreferences reads from this panel, so getUI must run before it; otherwise the null
		// panel makes the save fail and return false.
		if (excelSettingsPanel == null) {
			excelSettingsPanel = new ExcelPreferencesPanel(this);
			excelSettingsPanel.setPreferredSize(new Dimension(200, 500));
		}
		excelSettingsPanel.matchGuiToStoredPreferences();
		return excelSettingsPanel;
	}

	/**
	 * Returns the stored text, or "false" when nothing is stored; the panel parses it into a
	 * boolean.
	 */
	public String getShowExcelContStopValue() throws ConfigurationException {
		return OasisPreferences.instance().get(fEXCEL_NODE_NAME, f_ENABLE_STOP_CONT_BUTTON_KEY, f_ENABLE_STOP_CONT_BUTTON_DEFAULT);
	}

	@Override
	public boolean savePreferences() throws ConfigurationException {
		try {
			OasisPreferences.instance().put(fEXCEL_NODE_NAME, f_ENABLE_STOP_CONT_BUTTON_KEY, Boolean.toString(excelSettingsPanel.showExcelContribStopBttn()));
			OasisPreferences.instance().save();
			setChanged();
			notifyObservers(this);
			return true;
		} catch (Exception e) {
			log.error(e, e);
			return false;
		}
	}
}
