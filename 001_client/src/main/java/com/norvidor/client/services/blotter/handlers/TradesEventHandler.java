/*
 * Converts the trades in a TradesEvent into blotter rows for BlotterManager, newest first.
 * processEvent copies the trades and sorts them by time. getBlottersFrom then keeps only visible
 * trades that are not block trades and numbers them in order; block-trade rows come through
 * BlockTradeResponseHandler instead.
 */
package com.norvidor.client.services.blotter.handlers;

import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradesEvent;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.manager.BlotterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TradesEventHandler extends GenericEventHandler {

    private BlotterManager mgr;

    public TradesEventHandler(BlotterManager manager) {

        mgr = manager;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {

        // Copied so that sorting never reorders the list held by the event.
        List<TradeDetails> trades = new ArrayList<>(((TradesEvent) ev).getTrades());
        // Newest trades first
        Collections.sort(trades, new Comparator<TradeDetails>() {
            @Override
            public int compare(TradeDetails o1, TradeDetails o2) {
                // Negating compareTo reverses the natural order, putting later times first.
                return o1.getTime().compareTo(o2.getTime()) * -1;
            }
        });

        List<BlotterItemDetails> blottersList = getBlottersFrom(trades);
        mgr.addBlotterItems(blottersList);
    }

    public List<BlotterItemDetails> getBlottersFrom(List<TradeDetails> lastTrades) {

        List<BlotterItemDetails> blotters = new ArrayList<>();

        Iterator<TradeDetails> it = lastTrades.iterator();

        int sort = 0;
        while (it.hasNext()) {

            TradeDetails td = it.next();

            BlotterItemDetails.BlotterItemType bType = BlotterItemDetails.BlotterItemType.getTypeFrom(td.getType());
            // Hidden trades and block trades are skipped without taking a sort number.
            if (!bType.equals(BlotterItemDetails.BlotterItemType.BLOCK_TRADE) && td.isShow()) {

                BlotterItemDetails btItem = new BlotterItemDetails();

                btItem.setProductId(td.getProductId());
                btItem.setTime(td.getTime());
                btItem.setPrice(td.getPrice());
                btItem.setSize(td.getSize());
                btItem.setType(bType);
                btItem.setBuySide(td.getBuySide());
                btItem.setSellSide(td.getSellSide());
                // Regular trades get an empty status, unlike the FILLED or confirmation statuses
                // set by the other handlers.
                btItem.setStatus("");

                // sortOrder counts kept rows only: for trades at 10:05, 10:02 and 10:00 where
                // 10:02 is a block trade, 10:05 gets 0 and 10:00 gets 1.
                btItem.setSortOrder(sort++);
                blotters.add(btItem);
            }
        }
        return blotters;
    }
}
