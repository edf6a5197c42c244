/*
 * Tears down the GUI after a disconnect on the Swing event thread: exec() only queues run(), and
 * the goal is marked finished at the end of run(), so the lifecycle waits for the teardown itself.
 * run() disables perspectives, hides and cleans up the main window, disposes any error alert frame
 * and stops queue monitoring, in that order.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.ErrorAlertFrame;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.util.fixmq.QueueMonitor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Closes the main window and related UI on disconnect.
 */
public class OasisCloseUIGoal extends Goal implements Runnable {
	private static final Log log = LogFactory.getLog(OasisCloseUIGoal.class);

	/**
	 * Passed to hideOnPendingDisconnect to tell the main window whether the disconnect was forced.
	 */
	private final boolean forced;
		
    public OasisCloseUIGoal(boolean forced) {
		super();
		this.forced = forced;
	}

	/**
     * Close main UI elements asynchronously on the swing thread.
	 */
	@Override
    public void exec() {
    	SwingTools.invokeLater(this);
    }

	@Override
    public void run() {
        try {
        	PerspectiveService pService = ServiceManager.getInstance().getService(PerspectiveManager.class);
        	pService.disableAllPerspectives();
        } catch (ServiceException e) {
            log.error("",e);
        }
        MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
        if(null != mainWindow && mainWindow.isVisible()){
            mainWindow.hideOnPendingDisconnect(forced);
        }
        if (SingletonRegistry.hasSingleton(ErrorAlertFrame.class)) {
            ErrorAlertFrame ef = SingletonRegistry.getSingleton(ErrorAlertFrame.class);
            ef.setVisible(false);
            ef.dispose();
            log.info("..Closed ErrorFrame instance.");
        }
        // Cleanup runs whenever the window exists, even when it was already hidden and so skipped
        // the step above.
        if (null != mainWindow) {
            mainWindow.cleanupOnDisconnect();
        }
        // Turn off queue monitoring at this point.
        QueueMonitor.instance().stop();
        // execution of this Goal has completed.    
        markAsFinished();
    }
}
