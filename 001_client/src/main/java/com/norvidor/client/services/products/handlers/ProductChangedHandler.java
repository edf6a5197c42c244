/*
 * Applies incoming market-data quotes to the cached products and tells listeners what changed. A
 * quote flagged for depth has its properties applied, then its bid and offer lists are published
 * as a depth change. Any other quote has empty sides cleared, its status forced to ready-to-trade,
 * and its properties and last trades applied. Each resulting visible change set is then published
 * twice, once for the top widgets and once for the screen, tagged with the quote's event id.
 */
package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.util.DepthChangeUnit;
import com.norvidor.client.util.profiling.Profiler;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class in charge of putting the quotes from MD into the products residing in the GUI.
 */
public class ProductChangedHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(ProductChangedHandler.class);
	private final ProductManager prodManager;

	public ProductChangedHandler(ProductManager manager) {
		this.prodManager = manager;
	}


	@Override
	public void processEvent(GenericEvent event) throws Exception {
		try {
			QuoteEvent quoteEvent = (QuoteEvent) event;

			// The depth flag is set by whoever built the QuoteEvent from the request id; depth and
			// regular quotes take separate paths.
			if (quoteEvent.isForDepth()) {
				// Properties are applied to the product before the depth event goes out, so
				// listeners reading the product see the new values.
				prodManager.applyPropertyChanges(quoteEvent.getProductId(), quoteEvent.getQuote().getProperties());
				publishMktDataSolicitedForDepth(quoteEvent);
			} else {
				publishMktDataChangedForAllInterested(quoteEvent);
			}
		} catch (NoSuchProductException e) {
			// An unknown product id on either path is only logged; the quote is dropped and
			// nothing is published.
			log.error("Nonexistent product", e);
		}
	}

	private void publishMktDataChangedForAllInterested(QuoteEvent quoteEvent) throws NoSuchProductException {
		final Quote quote = quoteEvent.getQuote();
		// Must run before applyChanges so that the cleared prices and sizes are what get applied
		// to the product.
		checkZeroSizes(quote);

		/**
		 * Harcoded just to ensure that the product's status is correct
		 */
		quote.setStatus(Status.READY_TO_TRADE);

		final String pid = quoteEvent.getProductId();
		// Only change sets returned here are published; a quote that changes nothing visible
		// produces no events.
		Set<ProductPropertiesChangeSet> visibleChanges = prodManager.applyChanges(pid, quote.getProperties(), quote.getLastTrades());
		Profiler.getInstance().snapshotProcessed(pid, quoteEvent.getEventId());
		// Detect the visible changes.
		visibleChanges.forEach(new Consumer<ProductPropertiesChangeSet>() {
			@Override
			public void accept(ProductPropertiesChangeSet vc) {
				ProductPropertiesChangedEvent event = new ProductPropertiesChangedEvent(vc);
				event.setEventId(quoteEvent.getEventId());
				// The event id is read back after being set, so the list holds exactly the quote's
				// event id.
				event.addEventIds(Collections.singletonList(event.getEventId()));

				// Publish the update to the top widgets
				InternalEventService.getInstance().publish(new ProductPropertiesEvent(vc));
				// Publish the update to the screen
				InternalEventService.getInstance().publish(event);

			}
		});

	}

	private void publishMktDataSolicitedForDepth(QuoteEvent quoteEvent) {
		String pId = quoteEvent.getProductId();
		Quote quote = quoteEvent.getQuote();

		updateProductDepth(pId, quote);
	}

	private void updateProductDepth(String pId, Quote quote) {
		// The unchecked cast assumes the quote stores a List of DepthData under BIDS.
		List<DepthData> bids = (List<DepthData>) quote.getProperties().get(ProductProperty.BIDS);

		// This should be refactored. At the moment aggregated and
		// non-aggregated are treated alike.
		if (bids != null) {
			List<DepthData> offers = (List<DepthData>) quote.getProperties().get(ProductProperty.OFFERS);
			InternalEventService.getInstance().publish(new DepthChangeEvent(new DepthChangeUnit(pId, bids, offers), quote.getRequestId()));
		} else {
			// Non-aggregated depth is tried only when no aggregated bids are present; if neither
			// kind of bids is present, no depth event is published.
			bids = (List<DepthData>) quote.getProperties().get(ProductProperty.NONAGGREGATED_BIDS);
			if (bids != null) {
				List<DepthData> offers = (List<DepthData>) quote.getProperties().get(ProductProperty.NONAGGREGATED_OFFERS);
				InternalEventService.getInstance().publish(new DepthChangeEvent(new DepthChangeUnit(pId, bids, offers), quote.getRequestId()));
			}
		}
	}

	private void checkZeroSizes(Quote quote) {
		// A side counts as empty when its size property is present but the size is null or reports
		// an empty size; its price is cleared with it so the side carries no price without a size.
		if(quote.hasProperty(ProductProperty.BIDSIZE) && (quote.getBidSize() == null || quote.getBidSize().isEmptySize())) {
			quote.setBidPrice(null);
			quote.setBidSize(null);
		}
		if (quote.hasProperty(ProductProperty.OFFERSIZE) && (quote.getOfferSize() == null || quote.getOfferSize().isEmptySize())) {
			quote.setOfferPrice(null);
			quote.setOfferSize(null);
		}
	}

}
