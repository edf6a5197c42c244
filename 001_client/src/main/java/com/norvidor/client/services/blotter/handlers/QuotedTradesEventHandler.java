/*
 * Converts each QuotedTradeReceivedEvent into one RFQ blotter row marked FILLED and passes it to
 * BlotterManager as a single-item list. Besides product, time, price and size, the row carries the
 * quote request server id and the contribution type; buy and sell sides are left unset.
 */
package com.norvidor.client.services.blotter.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.quotes.events.external.QuotedTradeReceivedEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.manager.BlotterManager;

import java.util.ArrayList;
import java.util.List;

public class QuotedTradesEventHandler extends GenericEventHandler {

    private BlotterManager mgr;

    public QuotedTradesEventHandler(BlotterManager manager) {

        mgr = manager;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {

        QuotedTradeReceivedEvent event = (QuotedTradeReceivedEvent) ev;

        BlotterItemDetails btItem = new BlotterItemDetails();

        btItem.setProductId(event.getSymbol());
        btItem.setTime(event.getEventDate());
        btItem.setPrice(event.getPrice());
        btItem.setSize(event.getSize());
        btItem.setType(BlotterItemDetails.BlotterItemType.RFQ);
        btItem.setStatus("FILLED");

        btItem.setQuoteReqServerID(event.getQuoteReqServerID());
        // The trade id, not the quote request id, becomes the row's id.
        btItem.setId(event.getTradeID());

        btItem.setQuoteContribType(event.getQuoteContribType());

        List<BlotterItemDetails> blotters = new ArrayList<>();
        blotters.add(btItem);

        mgr.addBlotterItems(blotters);
    }
}
