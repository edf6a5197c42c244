/*
 * Removes a closed perspective from the screen, whether it sits as a tab in the main window or in
 * its own detached window. MenuCommands is told of the close first. If a tab carries the name,
 * that tab is removed and the first remaining tab is selected; otherwise the perspective's base
 * panel is looked up and its enclosing window is hidden. All of this runs in a Runnable passed to
 * SwingTools.invokeLater, with ServiceException and ApplicationException logged inside it.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ClosedPerspectiveEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuCommands;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.Container;

import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClosedPerspectiveEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory
            .getLog(ClosedPerspectiveEventHandler.class);

    private MainWindow mainWindow;

    public ClosedPerspectiveEventHandler(MainWindowModel model) {
        super();
        this.mainWindow = model.getView();
    }

    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");

        Runnable r = new Runnable() {
            public void run() {
                try {
                    String closedPerspectiveName = ((ClosedPerspectiveEvent) ev)
                            .getClosedPerspectiveName();
                    
                    MenuCommands menuCommander = SingletonRegistry.getSingleton(MenuCommands.class);
                    menuCommander.onClose(closedPerspectiveName);
					
                    // A name not found among the tab titles is taken to mean the perspective is
                    // detached.
                    if (mainWindow.getPerspectivePane().indexOfTab(
                            closedPerspectiveName) != -1) {
                        int idx = mainWindow
                                .getPerspectiveIndex(closedPerspectiveName);
                        // The tab change listeners are removed around removeTabAt and added back
                        // afterwards, so the selection change caused by the removal does not reach
                        // them.
                        mainWindow.removeChangeListenerToTabs();
                        mainWindow.removeTabAt(idx);
                        mainWindow.addChangeListenerToTabs();
                        CustomTabbedPane tabbedPane = mainWindow
                                .getPerspectivePane();
                        // Selection always falls to index 0: after closing the second of three
                        // tabs, the tab now at index 0 is selected, not a neighbour.
                        if (mainWindow.getTabCount() > 0) {
                            String perspectiveName = tabbedPane.getTitleAt(0);
                            mainWindow.selectPerspective(perspectiveName);
                        }
                    } else {
                        PerspectiveService pService = ServiceManager
                                .getInstance()
                                .getService(PerspectiveManager.class);
                        Perspective attachedPerspective = pService
                                .getPerspectiveByName(closedPerspectiveName);
                        JPanel basePanel = (JPanel) attachedPerspective
                                .getBasePanel();
                        // The detached window is reached as the parent of the panel's root pane,
                        // and it is only hidden.
                        Container detachedWindow = basePanel
                                .getRootPane().getParent();
                        detachedWindow.setVisible(false);
                    }
                } catch (ServiceException e) {
                    log.error("",e);
                } catch (ApplicationException e) {
                    log.error("",e);
                }

            }
        };
        SwingTools.invokeLater(r);
    }

}
