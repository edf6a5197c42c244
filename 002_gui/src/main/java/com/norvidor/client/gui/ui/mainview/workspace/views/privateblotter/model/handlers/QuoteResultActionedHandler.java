/*
 * Adds a private blotter row when a quote result is actioned, unless this client itself quoted for
 * that request. QuotesManager is asked by request id, and only non-contributors get a
 * QuoteResultActionedPrivateBlotterItem built from the whole event.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteResultActionedPrivateBlotterItem;

public class QuoteResultActionedHandler extends PrivateBlotterHandler {
    public QuoteResultActionedHandler(PrivateBlotterModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        QuoteResultActioned quoteResultActionedEvent = (QuoteResultActioned) ev;
        // quotedFor is keyed by the request's quote request id. When it is true the method returns
        // without touching the model, so contributors see no actioned row.
        boolean wasContributor = QuotesManager.instance().quotedFor(quoteResultActionedEvent.getRequest().getQuoteReqID());
        if (wasContributor) return;
        // The item is built from the whole event rather than from picked fields.
        QuoteResultActionedPrivateBlotterItem quoteResultActionedPrivateBlotterItem = new QuoteResultActionedPrivateBlotterItem(quoteResultActionedEvent);

        model.addNewItem(quoteResultActionedPrivateBlotterItem);
    }
}
