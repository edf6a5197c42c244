/*
 * Shows a business reject on the main window's status bar: processEvent casts the incoming event
 * to BusinessReject, finds the main window through the GUIConnectionAdmin singleton and passes the
 * whole reject to its status bar.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;

public class BusinessErrorHandler extends GenericEventHandler {

    public void processEvent(final GenericEvent ev) throws Exception {
        BusinessReject businessReject = (BusinessReject) ev;

        MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();

        mainWindow.getStatusBar().setErrorMessage(businessReject);
    }
}
