/*
 * Turns an ErrorEvent into a row of the business error alert frame, using its title as the reason,
 * an empty message type and its text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ErrorEvent;

import java.util.Date;

import javax.swing.SwingUtilities;

public class ErrorEventHandler extends GenericEventHandler {
    public void processEvent(final GenericEvent ev) throws Exception {
        ErrorEvent event = (ErrorEvent) ev;
        // The row is added on the Swing event thread, and its timestamp is taken there, when the
        // task runs.
        SwingUtilities.invokeLater(() -> {
            ErrorAlertFrame.addErrorIfConnected(new Date(), event.getTitle(), "", event.getText());
        });
    }
}
