/*
 * Restores the login window after a reset by queuing run() on the Swing thread. The goal is marked
 * finished as soon as the task is queued, so the lifecycle can move on before the refreshed Login
 * is updated and shown.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.lifecycle.Goal;

import javax.swing.SwingUtilities;

/**
 *
 * OasisResetUIGoal is a goal used to recover gui state during a reset.
 * 
 */

public class OasisResetUIGoal extends Goal implements Runnable {
    
    @Override
    public void exec() {
        SwingUtilities.invokeLater(this);
        markAsFinished();
    }
    
    @Override
    public void run() {
        Login login = GUIConnectionAdmin.getInstance().getRefreshedLogin();
        login.updateButtonsForConnectionStatus();
        login.setVisible(true);
    }
}
