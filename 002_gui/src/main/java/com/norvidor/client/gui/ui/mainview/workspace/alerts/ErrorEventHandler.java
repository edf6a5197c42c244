/*
 * Turns each ErrorEvent into an entry in ErrorAlertFrame, scheduled on the Swing event thread. The
 * entry has a timestamp, the event title, an empty second field and the event text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.alerts;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ErrorEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.ErrorAlertFrame;

import java.util.Date;

import javax.swing.SwingUtilities;

public class ErrorEventHandler extends GenericEventHandler {

  public void processEvent(GenericEvent ev) throws Exception {
    ErrorEvent event = (ErrorEvent) ev;
    // new Date() is evaluated inside the lambda, so the timestamp is when the queued task runs.
    SwingUtilities.invokeLater(
        () -> ErrorAlertFrame.addErrorIfConnected(new Date(), event.getTitle(), "", event.getText()));
  }

}
