/*
 * Serializes the dialogs for new products: each event's list is queued on a SwingWorker that waits
 * for a single permit off the event thread and then builds the dialog on the event thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.NewProductFromSLEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.NewProductFromSLDialog;

import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows a NewProductFromSLDialog for every NewProductFromSLEvent, one dialog at a time:
 * the permit is acquired in the background and handed to the dialog.
 */
public class NewProductFromSLHandler extends GenericEventHandler {

    private static final Log log = LogFactory.getLog(NewProductFromSLHandler.class);

    /**
     * There is one permit, so at most one worker holds it at a time; this class never releases it
     * and only hands it to the dialog.
     */
    private Semaphore popupPermit = new Semaphore(1);

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");

        NewProductFromSLEvent event = (NewProductFromSLEvent) ev;
        enqueuePopupRequest(event.getPopupList());

    }

    private void enqueuePopupRequest(List<String> popupList) {
        SwingWorker<?, ?> sw = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                try {
                    log.debug("Acquiring display lock..");
                    // Blocks the worker thread, not the event thread, until the permit is free.
                    popupPermit.acquire();
                    log.debug("..Acquired display lock.");
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the error is logged and done() still builds the
                    // dialog without a permit having been taken.
                    log.error("", e);
                }
                return null;
            }

            @Override
            protected void done() {
                // Runs on the event thread after doInBackground returns.
                NewProductFromSLDialog dialog =
                new NewProductFromSLDialog(popupList, popupPermit);
                dialog.showDialogIfHasProducts();
            }
        };
        sw.execute();
    }
}
