/*
 * Keeps the blotter, an in-memory list of trade rows ordered newest first. The list is seeded on
 * start from the last trades of every product in the products service, and addBlotterItems
 * prepends rows to it. start registers three event handlers, subscribes to trade, quoted-trade and
 * block-trade confirmation events, builds the list and then reports the service ready; stop
 * reverses these steps and empties the list. Block trades with status REJECTED are dropped before
 * any row is stored or published. getBlotters and addBlotterItems hold allBlotterMutex while they
 * touch the list.
 */
package com.norvidor.client.services.blotter.manager;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.quotes.events.external.QuotedTradeReceivedEvent;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.BlotterDetailsItemsEvent;
import com.norvidor.client.events.internal.TradesEvent;
import com.norvidor.client.services.blotter.handlers.BlockTradeResponseHandler;
import com.norvidor.client.services.blotter.handlers.QuotedTradesEventHandler;
import com.norvidor.client.services.blotter.handlers.TradesEventHandler;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.interfaces.BlotterService;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlotterManager extends DefaultServiceImpl implements BlotterService {
	private static final Log log = LogFactory.getLog(BlotterManager.class);

	/**
	 * Internal event bus used to publish blotter updates and to receive TradesEvent; the other two
	 * subscriptions go through the inherited eventService.
	 */
	private InternalEventService intEvtService;

	private BlockTradeResponseHandler blockTradeResponseHandler = null;

	private TradesEventHandler tradesEventHandler = null;

	private QuotedTradesEventHandler quotedTradesEventHandler = null;

	/**
	 * Null before start and after a failed product lookup; getBlotters then yields an empty list
	 * and addBlotterItems stores nothing.
	 */
	private List<BlotterItemDetails> records = null;

	private final Object allBlotterMutex = new Object();

	public BlotterManager() {
		this.intEvtService = InternalEventService.getInstance();
	}

	protected void initHandlers() {
		this.blockTradeResponseHandler = new BlockTradeResponseHandler(this);

		this.tradesEventHandler = new TradesEventHandler(this);
		
		this.quotedTradesEventHandler = new QuotedTradesEventHandler(this);

		this.handlersManagers.addHandlerFor(this.blockTradeResponseHandler,
		        BTOrderConfirmedResponseEvent.class);
		this.handlersManagers.addHandlerFor(this.tradesEventHandler, TradesEvent.class);
		this.handlersManagers.addHandlerFor(this.quotedTradesEventHandler,
		        QuotedTradeReceivedEvent.class);
	}

	/**
	 * Drops the handler references after removing them, so the next start creates fresh handlers.
	 */
	protected void clearHandlers() {
		this.handlersManagers.removeThisHandler(this.blockTradeResponseHandler);
		this.handlersManagers.removeThisHandler(this.tradesEventHandler);
		this.handlersManagers.removeThisHandler(this.quotedTradesEventHandler);

		this.blockTradeResponseHandler = null;
		this.tradesEventHandler = null;
		this.quotedTradesEventHandler = null;
	}

	/**
	 * Newest time first, and on equal time the higher sort order first.
	 */
	private static final Comparator<BlotterItemDetails> NEWEST_FIRST = new Comparator<BlotterItemDetails>() {
		@Override
		public int compare(BlotterItemDetails bt1, BlotterItemDetails bt2) {
			// Example: rows at 10:00 and 10:05 compare negative, and negating that puts 10:05
			// first; two rows at 10:00 with sort orders 0 and 2 come out 2 then 0.
			int compareDate = bt1.getTime().compareTo(bt2.getTime());
			if(compareDate == 0)
				return new Integer(bt2.getSortOrder()).compareTo(bt1.getSortOrder());
			return compareDate * -1;
		}
	};

	/**
	 * Sorts the caller's list in place, removes REJECTED block trades and prepends the rest. The
	 * stored list stays newest first only while incoming rows are no older than the held ones. The
	 * filtered rows are published even when no list is held.
	 */
	public void addBlotterItems(List<BlotterItemDetails> blottersList) {
		Collections.sort(blottersList, NEWEST_FIRST);
		List<BlotterItemDetails> filteredList = filterBlotterItemDetails(blottersList);
		
		synchronized (this.allBlotterMutex) {
			if (this.records != null) {
				this.records.addAll(0, filteredList);
			}
		}
		this.publishThis(new BlotterDetailsItemsEvent(filteredList));
	}

	/**
	 * Rebuilds only when there is no list or it is empty; any failure while collecting resets
	 * records to null, so the service still starts but holds no rows.
	 */
	private void initializeBlotterList() {
		if (this.records == null || this.records.isEmpty()) {
			this.records = new CopyOnWriteArrayList<BlotterItemDetails>();
			try {
				this.collectTradesFromProductManager();
			} catch (Exception e) {
				log.error("No se puede acceder al product manager para obterner los Trades", e);
				this.records = null;
			}
		}
	}
	
	private List<BlotterItemDetails> filterBlotterItemDetails(List<BlotterItemDetails> items) {
		List<BlotterItemDetails> filtered = new ArrayList<BlotterItemDetails>();
		for (BlotterItemDetails item : items) {
			if (!this.mustExclude(item)) {
				filtered.add(item);
			}
		}
		return filtered;
	}

	private boolean mustExclude(BlotterItemDetails blotterItem) {
		// Rows built by getBlottersFrom carry an empty status, so they are never excluded here.
		return blotterItem.getType() == BlotterItemDetails.BlotterItemType.BLOCK_TRADE
		        && "REJECTED".equals(blotterItem.getStatus());
	}

	/**
	 * Sorts the combined rows from all products newest first before appending them to the list
	 * that initializeBlotterList has just created.
	 */
	private void collectTradesFromProductManager() throws UnAvailableServiceException {
		ProductsService productsService = ServiceManager.getInstance().getService(
		        ProductManager.class);
		List<IProduct> allProducts = productsService.getAllProducts();
		List<BlotterItemDetails> collected = new ArrayList<BlotterItemDetails>();
		for (IProduct product : allProducts) {
			List<BlotterItemDetails> items = this.filterBlotterItemDetails(this.getBlottersFrom(product
			        .getLastTrades()));
			collected.addAll(items);
		}
		Collections.sort(collected, NEWEST_FIRST);
		records.addAll(collected);
	}

	/**
	 * sortOrder restarts at 0 on each call, so it ranks only rows of one product; with
	 * NEWEST_FIRST, a later trade in the list wins a tie on time.
	 */
	private List<BlotterItemDetails> getBlottersFrom(List<TradeDetails> lastTrades) {
		List<BlotterItemDetails> blotters = new ArrayList<BlotterItemDetails>();
		Iterator<TradeDetails> it = lastTrades.iterator();
		int sort = 0;
		while (it.hasNext()) {
			BlotterItemDetails btItem = new BlotterItemDetails();
			TradeDetails td = it.next();
			btItem.setProductId(td.getProductId());
			btItem.setTime(td.getTime());
			btItem.setPrice(td.getPrice());
			btItem.setSize(td.getSize());
			btItem.setType(BlotterItemDetails.BlotterItemType.getTypeFrom(td.getType()));
			btItem.setBuySide(td.getBuySide());
			btItem.setSellSide(td.getSellSide());
			btItem.setStatus("");
			btItem.setSortOrder(sort++);
			blotters.add(btItem);
		}
		return blotters;
	}

	@Override
	public List<BlotterItemDetails> getBlotters() {
		synchronized (this.allBlotterMutex) {
			if (this.records == null) {
				return Collections.emptyList();
			}
			return this.records;
		}
	}

	public void clearInitialData() {
		if (this.records != null) {
			this.records.clear();
		}
	}

	private void publishThis(GenericEvent event) {
		this.intEvtService.publish(event);
	}
	
	@Override
    public void start() {
		this.initHandlers();
		this.subscribeEvents();
		this.initializeBlotterList();
	    this.serviceReady();
    }
	
	private void subscribeEvents() {
		// A failed subscription is logged, and the subscriptions after it in this block are
		// skipped.
		try {
	        this.intEvtService.subscribe(TradesEvent.class, this);
	        this.eventService.subscribe(QuotedTradeReceivedEvent.class, this);
	        this.eventService.subscribe(BTOrderConfirmedResponseEvent.class, this);
        } catch (InvalidEventTypeException e) {
        	log.error(e,e);
        }
	}

	@Override
    public void stop() {
		this.clearHandlers();
		this.unsubscribeEvents();
		this.clearInitialData();
    	this.serviceStopped();
    }
	
	private void unsubscribeEvents() {
	    try {
	        this.intEvtService.unsubscribe(TradesEvent.class, this);
	        this.eventService.unsubscribe(BTOrderConfirmedResponseEvent.class, this);
	        this.eventService.unsubscribe(QuotedTradeReceivedEvent.class, this);
        } catch (InvalidEventTypeException e) {
        	log.error(e,e);
        }
    }
}
