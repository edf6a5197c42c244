/*
 * On perspective rename, passes the old and new names to MenuCommands.onRename. The work is queued
 * through SwingTools.invokeLater, so processEvent returns before it runs. Main window tabs are not
 * touched here.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.RenamedPerspectiveEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RenamedPerspectiveEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory.getLog(RenamedPerspectiveEventHandler.class);
    private MainWindow mainWindow;

    public RenamedPerspectiveEventHandler(MainWindowModel model) {
        mainWindow = model.getView();
    }

    @Override
    public void processEvent(final GenericEvent ev) throws ApplicationException {
        log.info("processEvent");
        SwingTools.invokeLater(() -> {
            // The cast runs later inside the queued task, so a wrong event type fails there rather
            // than in processEvent.
            RenamedPerspectiveEvent event = (RenamedPerspectiveEvent) ev;

            log.info("Renaming perspective to " + event.getPerspective().getName() + "..");
            MenuCommands menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
            // The perspective already carries its new name, while getOldName gives the previous
            // one.
            menuCommander.onRename(event.getOldName(), event.getPerspective().getName());
        });
    }
}
