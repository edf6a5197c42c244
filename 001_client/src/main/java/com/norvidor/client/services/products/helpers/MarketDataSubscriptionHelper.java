/*
 * Turns the reference-counted product subscriptions into top-of-book request events and handles
 * their rejections. Products asked for through askMarketDataFor are counted by the base class.
 * Requests are held back while any product change observer is still loading, and the last observer
 * to finish triggers one flush of all counted products. Every subscribe and unsubscribe uses the
 * single ID from getSubscriptionId, drops products whose segment is unavailable, and is sent
 * through the EventDispatcher singleton. A rejected top-of-book request lowers the product's
 * count, marks the product unavailable and republishes the rejection internally.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.MarketDataRequestRejected;
import com.norvidor.client.events.external.ProductRequestBySymbolEvent;
import com.norvidor.client.events.external.UnsuscribeSymbolEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.services.products.interfaces.ProductChangeObserver;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.SegmentStatusHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarketDataSubscriptionHelper extends BufferedProductSubscriptionSupport implements Subscriber {
	
	private static final Log log = LogFactory.getLog(MarketDataSubscriptionHelper.class);
	
	private ProductManager productManager;
	private Set<ProductChangeObserver> productChangeObservers = new HashSet<>();
	/**
	 * Set once the initial flush has run, so later observer loads do not flush again until reset
	 * clears it.
	 */
	private boolean sentInitialRequest = false;
	
	public static MarketDataSubscriptionHelper instance(){
		return SingletonRegistry.getSingleton(MarketDataSubscriptionHelper.class);
	}
	
	public void setProductManager(ProductManager productManager){
	    this.productManager = productManager;
	}
	
	public MarketDataSubscriptionHelper(){
		super();
		// Gives this helper's subscription ID the top-of-book prefix, which inform relies on to
		// recognise its own rejections.
		this.setType(MDRequestIdType.TOP_OF_BOOK);
	}
	
	public void subscribeEvents() {
		try {
			// Rejections arrive from the external event service and not-ready events from the
			// internal one; an InvalidEventTypeException is ignored.
			EventService.getInstance().subscribe(MarketDataRequestRejected.class, this);
			InternalEventService.getInstance().subscribe(ServiceNotReadyEvent.class, this);
		} catch(InvalidEventTypeException e){
		}
	}
	
	public void unsubscribeEvents() {
		try {
			EventService.getInstance().unsubscribe(MarketDataRequestRejected.class, this);
			InternalEventService.getInstance().unsubscribe(ServiceNotReadyEvent.class, this);
		} catch(InvalidEventTypeException e){
		}
	}
	
	/**
	 * Takes the text between the first and second colon, trimmed, so "Rejected: ABC" gives "ABC";
	 * text with no colon, or null text, gives null through the caught exception.
	 */
	private String getPidFromText(String reason) {
		try{
			return reason.split(":")[1].trim();
		} catch(Exception e){
			return null;
		}
	}
	
	@Override
	public void inform(GenericEvent event) {

		if(event instanceof MarketDataRequestRejected) {
			
			MarketDataRequestRejected evento = (MarketDataRequestRejected) event;
			String reqId = evento.getReqId();
			
			// Rejections for other request types are ignored here.
			boolean isToTOP = MarketDataRequestIdUtil.getInstance().isIdForTopOfBook(reqId);
			if(isToTOP) {
				
				String text = evento.getText(); 
				String reason = evento.getReason();
				
				// extract pid from the rejection text
				String symbol = getPidFromText(text);
				
				// remove ref count
				removeRejected(symbol);
				
				productManager.updateStatusForProd(symbol, Status.UNAVAILABLE);
				
				MarketDataRqRejectEvent evt = new MarketDataRqRejectEvent(text, reason, symbol, false);
				
				InternalEventService.getInstance().publish(evt);
				
				log.error("Could not subscribe to MD TOP : "+text);
			}
		}
	}
	
	public void askMarketDataFor(Product prod) {
		this.addSubscription(prod.getId());
	}
	
	private void sendMktDataSubscription(Collection<String> pids, String subscriptionId) {
		try {
			Collection<String> filteredPids = filterForDisabledSegment(pids);
			ProductRequestBySymbolEvent pr = new ProductRequestBySymbolEvent(subscriptionId, filteredPids);
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(pr);
		} catch (ConnectionException e) {
			log.error("", e);
		}
	}
	
	/**
	 * Returns a new list without the products whose segment is unavailable and leaves the input
	 * unchanged.
	 */
	List<String> filterForDisabledSegment(Collection<String> pids) {
		return pids
				.stream()
				.filter(pid -> !SegmentStatusHelper.isSegmentUnavailable(pid))
				.collect(Collectors.toList());
	}
	
	private void sendMktDataUnsubscription(Collection<String> pids, String subscriptionId) {
		try {
			Collection<String> filteredPids = filterForDisabledSegment(pids);
			UnsuscribeSymbolEvent pr = new UnsuscribeSymbolEvent(subscriptionId, filteredPids);
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(pr);
		} catch (ConnectionException e) {
			log.error("", e);
		}
	}

	@Override
	protected boolean readyToSend() {
		// Ready only when no observer is still loading; until then addSubscription and
		// removeSubscription only change the counts.
		return productChangeObservers.isEmpty();
	}
	
	@Override
	protected void subscribe(Collection<String> pids) {
		
		// Every requested product is recorded in the product manager before the segment filter in
		// sendMktDataSubscription drops any of them.
		productManager.addSubscribedPid(pids);
		sendMktDataSubscription(pids, getSubscriptionId());
	}
	

	@Override
	protected void unsubscribe(Collection<String> pids) {
		sendMktDataUnsubscription(pids, getSubscriptionId());
	}
	
	public void addProductChangeObserver(ProductChangeObserver pm){
		this.productChangeObservers.add(pm);
		if (log.isDebugEnabled()) {
			log.debug(">>> updateProductModels() : "+this.productChangeObservers.size()+" instances starting..");
		}	
	}
	
	/**
	 * Must be paired with addProductChangeObserver; the first time the set becomes empty since the
	 * last reset, all products with a positive count are sent in one request.
	 */
	public void productChangeObserverLoaded(ProductChangeObserver pm){
		this.productChangeObservers.remove(pm);
		if (log.isDebugEnabled()) {
			log.debug("<<< updateProductModels() : "+this.productChangeObservers.size()+" instances left starting..");
		}	
		if(this.productChangeObservers.isEmpty() && !this.sentInitialRequest){
			if (log.isDebugEnabled()) {
				log.debug("flushing request..");
			}	
			this.flushRequests();
			this.sentInitialRequest = true;
		}
	}
	
	/**
	 * Clears the flag, so the next time all observers finish loading, the counted products are
	 * flushed again.
	 */
	public void reset(){
		if (log.isDebugEnabled()) {
			log.debug("Resetting sentInitialRequest flag.");
		}
		this.sentInitialRequest = false;
	}
}
