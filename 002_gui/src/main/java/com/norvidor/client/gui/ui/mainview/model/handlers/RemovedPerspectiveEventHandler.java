/*
 * On perspective removal, calls MenuCommands.onRemove and then removes the perspective's view,
 * running all of this as a Runnable passed to SwingTools.invokeAndWait. A perspective shown as a
 * tab in the main window's perspective pane loses that tab. For one with no tab there, the window
 * holding its base panel is hidden instead.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.RemovedPerspectiveEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.Container;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemovedPerspectiveEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory.getLog(RemovedPerspectiveEventHandler.class);
    private MainWindow mainWindow;

    public RemovedPerspectiveEventHandler(MainWindowModel model) {
        mainWindow = model.getView();
    }

    @Override
    public void processEvent(final GenericEvent ev) throws Exception {
        // check to see if this perspective exists
        Runnable r = new Runnable() {
            public void run() {
                log.debug("processEvent()");
                RemovedPerspectiveEvent event = (RemovedPerspectiveEvent) ev;

                String removedPerspectiveName = event.getPerspective().getName();
                MenuCommands menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
                menuCommander.onRemove(removedPerspectiveName);

                // indexOfTab matches on tab title and gives -1 when no tab has this name.
                int idx = mainWindow.getPerspectivePane().indexOfTab(removedPerspectiveName);

                if (idx == -1) {
                    JPanel basePanel = (JPanel) event.getPerspective().getBasePanel();

                    // The parent of the panel's root pane is the enclosing window; it is only
                    // hidden, not disposed.
                    Container removedWindow = basePanel.getRootPane().getParent();
                    removedWindow.setVisible(false);
                } else {
                    idx = mainWindow.getPerspectiveIndex(removedPerspectiveName);
                    // The tab change listener is detached around the removal so the selection
                    // shift it causes is not handled as a tab change.
                    mainWindow.removeChangeListenerToTabs();
                    mainWindow.removeTabAt(idx);
                    mainWindow.addChangeListenerToTabs();
                }
            }
        };

        SwingTools.invokeAndWait(r);
    }
}
