/*
 * Turns an acknowledged quote request into a row of the private blotter. The event is cast to
 * QuoteRequestAcked, requests whose sent() is false are dropped, and every other request becomes a
 * QuoteRequestSentPrivateBlotterItem that is appended to the model given at construction.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.QuoteRequestSentPrivateBlotterItem;

public class QuoteRequestAckedHandler extends PrivateBlotterHandler {
    public QuoteRequestAckedHandler(PrivateBlotterModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        // The cast throws ClassCastException if any other event type is routed to this handler.
        QuoteRequestAcked quoteR = (QuoteRequestAcked) ev;
        QuoteRequest req = quoteR.getRequest();
        // An ack for a request that was not sent leaves the blotter unchanged.
        if (!req.sent()) return;
        // The row takes, in order, the formatted request stamp, the product's segment and id, the
        // size as text, the account and the server-side request id.
        PrivateBlotterItem pbItem = new QuoteRequestSentPrivateBlotterItem(
                PrivateBlotterItem.formatDate(req.getStamp()),
                req.getProduct().getSegment(),
                req.getProduct().getId(),
                req.getSize().toString(),
                req.getAccount(),
                req.getQuoteReqServerID());
        model.addNewItem(pbItem);
    }
}
