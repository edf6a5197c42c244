/*
 * Forwards each decimals-changed event to the products model, which redoes its decimals handling;
 * the event itself is only logged, never read.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DecimalsChangedHandler extends GenericEventHandler {

    private static final Log log = LogFactory.getLog(DecimalsChangedHandler.class);


    /**
     * Set once by the constructor; every event is delegated to this model.
     */
    private ProductsModel productsModel;

    public DecimalsChangedHandler(ProductsModel prodModel) {
        productsModel = prodModel;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        log.debug("processEvent() : " + ev);
        this.productsModel.decimalsChanged();

    }
}
