/*
 * Copies the current user's Java Preferences node to a node for another user under the product
 * root path, replacing anything already stored there. The copy covers the node's own keys and the
 * keys of its direct children. The copied values are then flushed to the backing store.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.util.OasisFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

public class PreferencesConfigurationFileManager {

    public PreferencesConfigurationFileManager() {
        super();
    }

    public static PreferencesConfigurationFileManager instance() {
        return SingletonRegistry.getSingleton(PreferencesConfigurationFileManager.class);
    }


    public void copyConfigurationInfo(String newUser) throws ConfigurationException {
        try {
            // The source node is the path returned by OasisFileUtils.getUserDir(), resolved under
            // the user root.
            Preferences oldPrefs = Preferences.userRoot().node(OasisFileUtils.getUserDir());

            this.saveOldConfiguration(newUser, oldPrefs);
        } catch (Exception se) {
            throw new ConfigurationException(se);
        }
    }


    public void saveOldConfiguration(String newUser, Preferences oldPrefs) throws ConfigurationException, IOException, BackingStoreException, InvalidPreferencesFormatException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        oldPrefs.exportSubtree(os);

        // The target node is removed and then looked up again because a removed Preferences node
        // can no longer be used; the second node() call creates a fresh, empty node.
        Preferences newPrefs = Preferences.userRoot().node(
                OasisFileUtils.getOasisRootDir() + File.separator + newUser
        );

        //Deletes the previous information
        newPrefs.removeNode();

        //Creates the new Preferences
        newPrefs = Preferences.userRoot().node(
                OasisFileUtils.getOasisRootDir() + File.separator + newUser
        );

        Preferences.importPreferences(new ByteArrayInputStream(os.toByteArray()));

        //Copies the values into the new node
        this.copyValues(oldPrefs, newPrefs);

        // Only direct children are visited, so grandchildren of the old node are not copied into
        // the new tree.
        for (int i = 0; i < oldPrefs.childrenNames().length; i++) {
            Preferences pref = oldPrefs.node(oldPrefs.childrenNames()[i]);

            ByteArrayOutputStream osToImport = new ByteArrayOutputStream();
            pref.exportNode(osToImport);

            Preferences newPref = newPrefs.node(oldPrefs.childrenNames()[i]);

            Preferences.importPreferences(new ByteArrayInputStream(osToImport.toByteArray()));

            this.copyValues(pref, newPref);
        }

        try {
            // flush pushes the copied values to the backing store; a failure there is reported as
            // a ConfigurationException.
            newPrefs.flush();
        } catch (BackingStoreException e) {
            throw new ConfigurationException(e);
        }
    }


    /**
     * Copies each key of the source into the target and overwrites equal keys; keys that exist
     * only in the target are kept.
     */
    private void copyValues(Preferences oldPrefs, Preferences newPrefs) throws BackingStoreException {
        for (int i = 0; i < oldPrefs.keys().length; i++) {
            newPrefs.put(oldPrefs.keys()[i], oldPrefs.get(oldPrefs.keys()[i], null));
        }
    }
}
