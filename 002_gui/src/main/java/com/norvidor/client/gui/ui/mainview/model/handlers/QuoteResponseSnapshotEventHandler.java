/*
 * On a product properties event, fetches the product named by the change set's pid from
 * ProductManager and hands it to the model's status bar builder. If anything changed, it pushes a
 * rebuilt message to the status bar.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.services.products.manager.ProductManager;

public class QuoteResponseSnapshotEventHandler extends GenericEventHandler {
    private MainWindowModel model;

    public QuoteResponseSnapshotEventHandler(MainWindowModel model) {
        this.model = model;
    }

    public void processEvent(GenericEvent ev) throws Exception {
        ProductPropertiesEvent productChange = (ProductPropertiesEvent) ev;

        String pid = productChange.getChangeSet().getPid();
        ProductManager productManager = ServiceManager.getInstance().getService(ProductManager.class);
        IProduct prod = productManager.getProduct(pid);

        model.getProductDetailsToStatusBar().newQuote(prod);

        // The flag also covers a selection change not yet shown, so a message can be sent even
        // when the quote was for another product.
        if (model.getProductDetailsToStatusBar().isChanged()) {
            model.sendMessageToStatusBar(model.getProductDetailsToStatusBar().buildStatusBarMessage());
        }
    }
}
