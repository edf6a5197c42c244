package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.events.internal.TradesEvent;
import com.norvidor.client.services.products.helpers.MarketDataRequestIdUtil;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * It is in charge of handling the QuoteEventResponse class and dispatch the
 * QuoteEvent to update the cached product.
 */
public class QuoteEventForSnapshotHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(QuoteEventForSnapshotHandler.class);

	private ProductManager pMgr = null;

	/**
	 * constructor
	 */
	public QuoteEventForSnapshotHandler(ProductManager manager) {
		pMgr = manager;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		QuoteEvent qe = null;
		TradesEvent tradesEvent = null;
		try {
			QuoteEventResponse evtResponse = (QuoteEventResponse) ev;
			String reqId = evtResponse.getReqId();
			// the event is for depth if the request id is for either aggregated or non-aggregated depth
			boolean isForDepth = MarketDataRequestIdUtil.getInstance().isIdForAggregatedDepth(reqId) || MarketDataRequestIdUtil.getInstance().isIdForNonAggregatedDepth(reqId);

			Quote quote = evtResponse.getQuote();
			String pid = evtResponse.getProdID();
			if (quote == null) {
				// the requested product had no quote: an empty quote is
				// created so the screen is still updated.
				pMgr.setEmptyBidOfferPriceSize(pid);
				qe = new QuoteEvent(pid, pMgr.newQuote(pid), isForDepth);
			} else {
				// The quote's own id is used here rather than the response's product id.
				qe = new QuoteEvent(quote.getId(), quote, isForDepth);
				// check if trades event is needed:
				List<TradeDetails> trades = quote.getLastTrades();
				// Trades go out in a separate event, after the quote event, and only when the list
				// is non-empty.
				if (trades != null && trades.size() > 0) {
					tradesEvent = new TradesEvent(trades);
				}
			}

			// Both branches carry the response's event id so the quote can be traced to its
			// snapshot.
			qe.setEventId(evtResponse.getEventId());

			InternalEventService.getInstance().publish(qe);
			if (tradesEvent != null) {
				InternalEventService.getInstance().publish(tradesEvent);
			}
		} catch (NullPointerException npe) {
			log.error(npe);
		}

	}
}
