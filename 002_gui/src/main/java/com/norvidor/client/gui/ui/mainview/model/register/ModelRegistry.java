/*
 * Keeps the logs, blotter and private blotter models in a static table keyed by name, for lookup
 * through getModel. Each construction builds fresh models and replaces the table; cleanAll clears
 * every model's handlers and empties it.
 */
package com.norvidor.client.gui.ui.mainview.model.register;

import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.BlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.model.LogsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;

import java.util.Hashtable;

public class ModelRegistry {

    private static Hashtable<String, ManageableModel> models;

    public ModelRegistry() {
        models = new Hashtable<String, ManageableModel>();

        models.put("LogsModel", new LogsModel());
        models.put("BlotterModel", new BlotterModel());
        models.put("PrivateBlotterModel", new PrivateBlotterModel());
    }

    /**
     * Gives null for an unknown name or after cleanAll.
     */
    public static ManageableModel getModel(String type) {
        return models.get(type);
    }

    public void cleanAll() {
        for (ManageableModel mm : models.values()) {
            mm.clearHandlers();
        }

        models.clear();
    }
}
