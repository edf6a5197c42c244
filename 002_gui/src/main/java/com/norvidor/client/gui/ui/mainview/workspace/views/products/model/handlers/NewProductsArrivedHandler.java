/*
 * Asks the user about newly arrived products and records the answer. On the event thread it shows
 * a dialog for the event's product IDs, then moves each ID either to the ignored set, saving as it
 * goes, or to the new set.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.NewProductsArrivedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.NewProductsAvailableDialog;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewProductsArrivedHandler extends GenericEventHandler {

    private static final Log log = LogFactory.getLog(NewProductsArrivedHandler.class);


    /**
     * {@inheritDoc}
     */
    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent()");
        // Declared final so the event-thread task can use it.
        final NewProductsArrivedEvent event = (NewProductsArrivedEvent) ev;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The dialog is created with no parent.
                NewProductsAvailableDialog newProductsAvailableDialog =
                new NewProductsAvailableDialog(null, event.getPids());
                newProductsAvailableDialog.setVisible(true);
                ProductsForUpdateAdmin prodAdmin =
                SingletonRegistry
                .getSingleton(ProductsForUpdateAdmin.class);
                // The choice is read as soon as setVisible returns, so it must be set by then.
                if (newProductsAvailableDialog.haveToRememberIgnoredProducts()) {
                    for (String pid : event.getPids()) {
                        prodAdmin.moveToIgnored(pid);
                        // The admin is saved after each move to ignored; moves to the new set are
                        // not saved here.
                        prodAdmin.save();
                    }
                } else {
                    for (String pid : event.getPids()) {
                        prodAdmin.moveToNew(pid);
                    }
                }

            }
        });

    }
}
