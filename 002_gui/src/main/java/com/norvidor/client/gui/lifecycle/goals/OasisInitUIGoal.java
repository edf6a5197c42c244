package com.norvidor.client.gui.lifecycle.goals;

import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.eventing.OasisEventQueue;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.util.fixmq.QueueMonitor;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Initialization requirements for UI. This is executed on the event thread.
 */


public class OasisInitUIGoal
extends Goal
implements Runnable {

    private static final Log log = LogFactory.getLog(OasisInitUIGoal.class);

    /**
	 * 		Execute the goal
	 */
    public void exec() {
    	// Returns at once. The goal is finished at the end of run(), on the event thread.
    	SwingUtilities.invokeLater(this);
    }
        
    /**
	 * 		Set the Plastic Look-and-Feel and install a global mouse listener.
	 */
    public void run() {
    	// Register the event queue for monitoring.
    	registerEventQueueWithMonitoring();

    	// Applies the BrownSugar Plastic theme.
    	LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());

        // Make default buttons follow focus.
    	UIManager.put("Button.defaultButtonFollowsFocus",Boolean.TRUE);

        // use AWTEventListener, but make it global so we don't have to figure out
        // which window is currently active.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
           // Receives mouse events from every window. Only presses are acted on.
           public void eventDispatched(AWTEvent e) {
               if(e instanceof MouseEvent) {
                   MouseEvent e1=(MouseEvent)e;
                   if (e1.getID() == MouseEvent.MOUSE_PRESSED) {
                       // Null when the component belongs to no View.
                       Object source = SwingUtils.resolveViewForComponent(e.getSource());
                       if (source != null) {
                           // if the source of this event has an associated perspective
                           // switch that perspective to the view.
                           View<?,?> view = (View<?,?>) source;
                           // Errors are logged so they do not propagate into AWT event dispatch.
                           try {
                               Perspective perspective = SwingUtils.getPerspectiveOwnerFor(view);
                               if (perspective != null) {
                                   perspective.changeToView(view);
                               }
                           } catch (Exception e2) {
                               log.error(e2,e2);
                           }
                       }
                   }
               }
           }
        }, AWTEvent.MOUSE_EVENT_MASK);

        markAsFinished();
    }
    /**
     * Adds the application's event queue to the QueueMonitor.
     */
    private void registerEventQueueWithMonitoring(){
    	OasisEventQueue oasisEventQueue = SingletonRegistry.getSingleton(OasisEventQueue.class);
    	// The queue is removed from monitoring when OasisCloseUIGoal stops the QueueMonitor.
    	QueueMonitor.instance().add(oasisEventQueue);
    }

}
