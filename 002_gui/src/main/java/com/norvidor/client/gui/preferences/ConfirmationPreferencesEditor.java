/*
 * Preferences editor for confirmation rules: getUI builds its panel once and resyncs it with
 * stored preferences on every call, and savePreferences takes the rules from the panel's table,
 * hands them to RuleManager and saves them. Saving depends on getUI having created the panel
 * first.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.manager.Rule;
import com.norvidor.client.manager.RuleManager;

import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * User prefs gui controller
 */
public class ConfirmationPreferencesEditor extends Observable
		implements PreferencesEditorInterface{

	private final Log log = LogFactory.getLog(ConfirmationPreferencesEditor.class);
	
	public static final String NAME = "ConfirmationPreferencesEditor";

	private static final String TITLE = "ConfirmationPrefs";

	private ConfirmationPreferencesPanel confirmationPreferencesPanel;
	
    /**
     * The title of this editor
     * 
     * @return the string
     */
    public String getTitle() {

        return TITLE;
    }
    
    /**
     * Returns the UI for this editor
     *  
     */
    public JComponent getUI() throws ConfigurationException {

    	// Created on first call and reused afterwards, so edits in the panel persist between calls
    	// until the resync below.
    	if( confirmationPreferencesPanel == null ){    		
    		confirmationPreferencesPanel = new ConfirmationPreferencesPanel( this );
    	}

    	// bring the panel in line with the stored preferences
    	confirmationPreferencesPanel.matchGuiToStoredPreferences();
    	
        return confirmationPreferencesPanel;
    }

	@Override
    public boolean savePreferences() throws ConfigurationException {
		try {
			log.info("Saving Confirmation preferences..");

			
			// If getUI has not run yet the panel is null, and the resulting exception is caught
			// below, so the method returns false.
			List<Rule> rules = confirmationPreferencesPanel.collectRulesFromTable();
			
			// The rules must be set before save so the save writes the new list rather than the
			// previous one.
			RuleManager.instance().setRules(rules);
			
			RuleManager.instance().save();

			return true;

		} catch (Exception e) {
			// Any failure, including one from save, is logged and reported as false instead of
			// being thrown, despite the throws clause.
			log.error(e, e);
			return false;
		}

	}

}
