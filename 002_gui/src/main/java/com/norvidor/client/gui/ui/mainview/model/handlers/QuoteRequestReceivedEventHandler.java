/*
 * Handles quote request received events for the main window model; processEvent logs the call at
 * debug level and casts the event, with no further effect on the model or view.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestReceivedEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuoteRequestReceivedEventHandler extends GenericEventHandler {
    private static final Log log = LogFactory.getLog(QuoteRequestReceivedEventHandler.class);
    private MainWindow oasis;
    private MainWindowModel model;

    public QuoteRequestReceivedEventHandler(MainWindowModel xmodel) {
        this.model = xmodel;
    }


    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");

        // The cast throws ClassCastException out of processEvent if another event type is
        // dispatched here.
        QuoteRequestReceivedEvent event = (QuoteRequestReceivedEvent) ev;
    }
}
