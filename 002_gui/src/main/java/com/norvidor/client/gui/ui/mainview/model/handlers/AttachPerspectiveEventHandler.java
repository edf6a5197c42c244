/*
 * Moves a detached perspective back into the main window's tab pane and hides the window it was
 * shown in. processEvent takes the perspective name from the event, and attachPerspective runs the
 * work through SwingTools.invokeAndWait, so the caller waits for the Swing changes. Failures
 * inside the Runnable and from the wait are logged rather than thrown.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.AttachPerspectiveEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.comp.view.CustomTabbedPane;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttachPerspectiveEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory
			.getLog(AttachPerspectiveEventHandler.class);

	private MainWindow mainWindow;

	public AttachPerspectiveEventHandler(MainWindowModel model) {
		super();
		this.mainWindow = model.getView();
	}

	public void processEvent(GenericEvent ev) throws Exception {
		log.debug("processEvent()");

		AttachPerspectiveEvent event = (AttachPerspectiveEvent) ev;

		String attachedPerspectiveName = event.getAttachedPerspectiveName();

        attachPerspective(attachedPerspectiveName);

	}

	/**
	 * The perspective is found by name through the PerspectiveManager service. A ServiceException
	 * from that lookup is logged inside the Runnable, and the method then returns normally.
	 */
	private void attachPerspective(final String attachedPerspectiveName)
	        throws ServiceException, PerspectiveNotActiveException{
	    Runnable r=new Runnable(){
	        public void run() {
	            try {
                    PerspectiveService pService = ServiceManager
                            .getInstance().getService(PerspectiveManager.class);
                    Perspective attachedPerspective = pService
                            .getPerspectiveByName(attachedPerspectiveName);
                    JPanel basePanel = (JPanel) attachedPerspective
                            .getBasePanel();
                    // The detached window must be read before addTab: adding the base panel to the
                    // tab pane moves it out of its current parent, after which its root pane would
                    // belong to the main window.
                    Container detachedWindow = basePanel.getRootPane()
                            .getParent();

                    CustomTabbedPane tabbedPane = mainWindow
                            .getPerspectivePane();
                    // The attached perspective is added as a new tab and then selected.
                    tabbedPane.addTab(attachedPerspectiveName,
                            attachedPerspective.getBasePanel());
                    tabbedPane.setSelectedComponent((Component) attachedPerspective
                            .getBasePanel());
                    tabbedPane.setMnemonic(tabbedPane.getTabCount(),
                            attachedPerspective.getMnemonic());
                    

                    // The tab pane's parent is invalidated, validated and repainted so the new tab
                    // shows at once.
                    Component parent = tabbedPane.getParent();
                    parent.invalidate();
                    parent.validate();
                    parent.repaint();

                    // The window is cast to JFrame, so the panel must have been detached into a
                    // JFrame. It is taken out of the main window's list and then hidden, not
                    // disposed.
                    mainWindow.removeDetachedPerspectiveFromList((JFrame) detachedWindow);
                    detachedWindow.setVisible(false);
                } catch (ServiceException e) {
                    log.error(e);
                }
	        }
	        
	    };
	    try {
            SwingTools.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            log.error("",e);
        } catch (InterruptedException e) {
            log.error("",e);
        }
	}

}
