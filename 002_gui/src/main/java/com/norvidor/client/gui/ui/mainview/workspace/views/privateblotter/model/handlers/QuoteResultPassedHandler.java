/*
 * Adds a private blotter row when a quote result is passed, skipping requests this client quoted
 * for. QuotesManager is consulted by request id, and the row is a
 * QuoteResultPassedPrivateBlotterItem built from the whole event.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.quotes.events.internal.QuoteResultPassed;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteResultPassedPrivateBlotterItem;

public class QuoteResultPassedHandler extends PrivateBlotterHandler {
    public QuoteResultPassedHandler(PrivateBlotterModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        QuoteResultPassed quoteResultPassedEvent = (QuoteResultPassed) ev;
        // A true answer from quotedFor means this client contributed a quote, and then no row is
        // added.
        boolean wasContributor = QuotesManager.instance().quotedFor(quoteResultPassedEvent.getRequest().getQuoteReqID());
        if (wasContributor) return;
        // The item receives the event itself and reads its fields from it.
        QuoteResultPassedPrivateBlotterItem quoteResultPassedPrivateBlotterItem = new QuoteResultPassedPrivateBlotterItem(quoteResultPassedEvent);
        model.addNewItem(quoteResultPassedPrivateBlotterItem);
    }
}
