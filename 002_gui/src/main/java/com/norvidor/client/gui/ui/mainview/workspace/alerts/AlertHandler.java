/*
 * Shows each BusinessReject event as an error message on the main window's status bar. The cast
 * assumes that only BusinessReject events reach this handler.
 */
package com.norvidor.client.gui.ui.mainview.workspace.alerts;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;

/**
 * The AlertHandler passes a business reject to the MainWindow's StatusBar as an error message.
 */
public class AlertHandler extends GenericEventHandler {

  public void processEvent(GenericEvent ev) throws Exception {
    BusinessReject businessReject = (BusinessReject) ev;
    // The main window is looked up at event time rather than held.
    MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
    mainWindow.getStatusBar().setErrorMessage(businessReject);
  }

}
