/*
 * Installs the JGoodies Plastic XP look and feel with a chosen theme on Swing's UIManager, through
 * one eagerly created shared instance. The no-argument setPlasticThemeOnUIManager reads the theme
 * name from the general look preferences editor and instantiates that theme class by reflection.
 * It falls back to BrownSugar when this yields null, then installs the theme. Instantiation,
 * access and configuration failures are logged rather than thrown.
 */
package com.norvidor.client.gui.ui.login;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.preferences.PreferencesEditorInterface;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookAndFeelManager {
    private static final Log log = LogFactory.getLog(LookAndFeelManager.class);
    
	/**
	 * Created at class load; every caller of instance() gets this same object.
	 */
	private static final LookAndFeelManager instance = new LookAndFeelManager();
	
	public static LookAndFeelManager instance() {
		return instance;
	}
	
	/**
	 * Plastic theme stored in user preferences, or BrownSugar if none could be loaded.
	 */
	public PlasticTheme getThemePreference() {
        PreferencesAdministrator prefAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
        // The "gral_module" editor is cast to GeneralLookPreferencesEditor in
        // getThemeFromStoredPref, so a module of another type throws ClassCastException there.
        PreferencesEditorInterface prefEditor = prefAdmin.getPreferencesEditorModule("gral_module");
        PlasticTheme storedTheme = getThemeFromStoredPref(prefEditor);
        
		return (storedTheme == null) ? new BrownSugar() : storedTheme;		
	}
	
	public PlasticTheme getThemeFromStoredPref(final PreferencesEditorInterface prefEditor) {
        GeneralLookPreferencesEditor editor = (GeneralLookPreferencesEditor) prefEditor;

        PlasticTheme theme = null;
        try {
            String themeName = editor.getSelectedThemeName();
            Class<?> klass = editor.getThemeClass(themeName);
            // newInstance needs an accessible no-argument constructor; if it fails, the exception
            // is caught below and null is returned.
            PlasticTheme theNewObject = (PlasticTheme) klass.newInstance();
            theme = theNewObject;

        } catch (InstantiationException e) {
        	log.error("", e);
        } catch (IllegalAccessException e) {
        	log.error("", e);
        } catch (ConfigurationException e) {
        	log.error("", e);
        }
        // Null when any of the caught exceptions occurred.
        return theme;
    }
	
	public void setPlasticThemeOnUIManager() {
		PlasticTheme theme = getThemePreference();
		this.setPlasticThemeOnUIManager(theme);
	}
	
	public void setPlasticThemeOnUIManager(PlasticTheme theme) {
		// The theme is set statically before the look and feel is installed, so the installation
		// picks it up.
		PlasticXPLookAndFeel.setPlasticTheme(theme);
		PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		
		try {
			// Components that already exist keep their old UI until they are updated, for example
			// with SwingUtilities.updateComponentTreeUI.
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			// On failure the error is only logged and the previous look and feel stays.
			log.error("", e);
		}
	}
	
}
