/*
 * Reacts to a market status change for one segment by refreshing the affected products in a
 * products view. processEvent builds a Segment from the MarketStatusEvent. processSegmentStatus
 * then walks the model's pids, recomputing and publishing a property change set for each product
 * in that segment. When the segment moves into Open, the matching pids are resubscribed to market
 * data in one call. The last seen status is kept per handler instance, so only a transition into
 * Open triggers resubscription.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentStatusEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(SegmentStatusEventHandler.class);
	private ProductsModel productsModel;
	private static final AtomicInteger counter = new AtomicInteger(0);
	/**
	 * Per-instance sequence number, 1 for the first handler created; it is used only to tell
	 * handlers apart in the log.
	 */
	private final int id = counter.incrementAndGet();
	/**
	 * Starts null, so the first Open event always counts as a transition. It is one value for
	 * every segment this handler sees, not one per segment.
	 */
	private MarketStatus currentMarketStatus = null;

	public SegmentStatusEventHandler(ProductsModel prodModel) {
		this.productsModel = prodModel;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		log.info(this.getClass().getName() + ".processEvent(" + id + ") : " + ev);
		MarketStatusEvent mktStatusEvent = (MarketStatusEvent) ev;
		String segmentId = mktStatusEvent.getSegment();
		MarketStatus status = mktStatusEvent.getStatus();
		String exchange = mktStatusEvent.getExchangeCode();
		Segment segment = Segment.newSegment(segmentId, exchange);

		processSegmentStatus(segment, status);
	}

	private void processSegmentStatus(Segment segment, MarketStatus status) {
		try {
			// Obtain pids from ProductsModel
			List<String> pids = productsModel.getProducts();

			// Collect changes for each product in ProductsModel
			ProductManager productManager = ServiceManager.getInstance()
					.getService(ProductManager.class);

			MarketDataSubscriptionHelper mdHelper = MarketDataSubscriptionHelper.instance();

			List<String> pidsToResubscribe = new ArrayList<String>();
			for (String pid : pids) {

				IProduct product = productManager.getProduct(pid);

				// Products from other segments are left untouched. Each matching product yields
				// one ProductPropertiesChangedEvent on the internal event service.
				if (product.getSegment().equals(segment)) {

					// Calculate properties that have changed and insert new values
					ProductPropertiesChangeSet changeset = productManager.processChangesForSegmentStatus(product, null);

					// Publish changes to eventing
					InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(changeset));

					// Example: a Closed event followed by an Open event adds the pid; an Open
					// event followed by another Open event does not.
					if (status == MarketStatus.Open && currentMarketStatus != status) {
						// Resubscribe market data once the segment opens
						pidsToResubscribe.add(pid);
					}
				}
			}
			// Resubscription is batched after the loop, so all changes for the segment are
			// published before any market data is resubscribed.
			if (!pidsToResubscribe.isEmpty()) {
				log.info("Resubscribing MD as segment " + segment.getId() + " just opened.");
				mdHelper.resubscribeAll(pidsToResubscribe);
			}
			// Recorded only after a full pass; when a ServiceException is thrown this line is
			// skipped and the previous status is kept.
			currentMarketStatus = status;
		} catch (ServiceException e) {
			log.error("", e);
		}
	}

}
