/*
 * Handles product-definition traffic for a ProductManager; once subscribeEvents is called, it
 * receives product responses and request rejections from the event service. Each response is
 * merged into the manager, known products are sorted into reinstated and newly disabled sets, and
 * the segment is marked processed. Before the manager is initialized, responses can trigger a
 * one-time security status request, and the last processed segment publishes a completion event.
 * Afterwards, changes go out as an UpdateProductsEvent followed by enrichment. askProductDataFor
 * sends product data requests through the registered EventDispatcher.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.arch.common.ProductSubscription;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDataRequestEvent;
import com.norvidor.client.events.external.ProductDataRequestRejected;
import com.norvidor.client.events.external.SecurityStatusRequestEvent;
import com.norvidor.client.events.internal.ProductAddedEvent;
import com.norvidor.client.events.internal.ProductDataRequestCompletedEvent;
import com.norvidor.client.events.internal.ProductDataRqRejectEvent;
import com.norvidor.client.events.internal.ProductsDataResponseEvent;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.events.internal.UpdateProductsEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsDataSubscriptionHelper implements Subscriber {
	private static final Log log = LogFactory.getLog(ProductsDataSubscriptionHelper.class);
	private final ProductManager pManager;
	/**
	 * Set once the security status request has been attempted; guarded by myLock so concurrent
	 * responses send it at most once.
	 */
	private boolean securityStatusRequestSent = false;
	private Object myLock = new Object();
	
	public ProductsDataSubscriptionHelper(ProductManager pManager) {
		this.pManager = pManager;
	}
	
	/**
	 * If the first subscription throws, the exception is logged and the second is never
	 * registered.
	 */
	public void subscribeEvents() {
		try {
			EventService.getInstance().subscribe(ProductDataRequestRejected.class, this);
			EventService.getInstance().subscribe(ProductsDataResponseEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}

	public void unsubscribeEvents() {
		try {
			EventService.getInstance().unsubscribe(ProductDataRequestRejected.class, this);
			EventService.getInstance().unsubscribe(ProductsDataResponseEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}
	
	@Override
	public void inform(GenericEvent event) {
		// Events of any other type are ignored.
		if (event instanceof ProductsDataResponseEvent) { //products received
			ProductsDataResponseEvent evt = (ProductsDataResponseEvent) event;
			log.info("inform(ProductsDataResponseEvent) for segment " + evt.getMarketSegment());
			Set<IProduct> newlyDisabled = new HashSet<IProduct>();
			Set<IProduct> reinstated = new HashSet<IProduct>();

			// Products are added before the segment is marked processed, so when
			// allSegmentsAreProcessed turns true, this segment's products are already in the
			// manager.
			updateProdsInProdManager(evt.getProducts(), reinstated, newlyDisabled);
			SegmentProcessing.instance().markSegmentAsProcessed(evt.getMarketSegment());

			InternalEventService.getInstance().publish(
					new ProgressIndicatorEvent(String.format(Lang.instance().getLocalString(
							I18N.startup_processed_SL_segment), evt.getMarketSegment(), evt.getProducts().size())));

			if (pManager.isInitialized()) {
				updateManager(reinstated, newlyDisabled);
				pManager.enrichSecurityList();
				pManager.performWSEnrichment();
			} else {
				if (SegmentProcessing.instance().allSegmentsAreProcessed())
					allProductsNowLoaded();
				
				// Runs on every response while the manager is uninitialized, not only the last
				// one, and the flag in sendSecurityStatusRequest limits it to one send. It is
				// skipped when ClientMainline.oms() is true.
				if (!ClientMainline.oms())
					sendSecurityStatusRequest();
			}
		} else if (event instanceof ProductDataRequestRejected) {
			ProductDataRequestRejected evento = (ProductDataRequestRejected)event;
			String text = evento.getText();
			String reason = evento.getReason();
			// The rejection text is used as the product id.
			updateRejectedProduct(text);
			ProductDataRqRejectEvent evt = new ProductDataRqRejectEvent(text, reason);
			InternalEventService.getInstance().publish(evt);
		}
	} 

	private void allProductsNowLoaded() {
		publishEvent(new ProductDataRequestCompletedEvent());
	}
	
	private void updateManager(Set<IProduct> reinstated, Set<IProduct> newlyDisabled) {
		InternalEventService.getInstance().publish(new UpdateProductsEvent(reinstated, newlyDisabled));
	}
	
	/**
	 * Each existing product is looked up before addProduct is called, so its stored status is
	 * compared with the incoming one. Stored UNAVAILABLE with any incoming status goes to
	 * reinstated. Stored other than UNAVAILABLE with incoming UNAVAILABLE goes to newly disabled.
	 * A pid not yet known lands in neither set.
	 */
	private void updateProdsInProdManager(List<Product> prods, Set<IProduct> reinstated, Set<IProduct> newlyDisabled) {
		if (prods.isEmpty())
			return; // nothing to do

		for (Iterator<Product> it = prods.iterator(); it.hasNext(); ) {
			Product product = it.next();

			IProduct existingProduct = getProduct(product.getId());
			if (existingProduct != null && existingProduct.getStatus() == Status.UNAVAILABLE)
				reinstated.add(product); // previously unavailable, received again
			if (existingProduct != null && existingProduct.getStatus() != Status.UNAVAILABLE && product.getStatus() == Status.UNAVAILABLE)
				newlyDisabled.add(product); // existing that have changed to disabled
			pManager.addProduct(product);
		}
		
		boolean incremental = true;
		if (!incremental) {
			Set<IProduct> allProductsForThisSegments = pManager.getProductsForSegment(prods.get(0).getSegment());
			allProductsForThisSegments.removeAll(prods);
			for (Iterator<IProduct> it = allProductsForThisSegments.iterator(); it.hasNext(); ) {
				IProduct product = it.next();
				if (product.getStatus() != Status.UNAVAILABLE) {
					pManager.setStatus(product.getId(), Status.UNAVAILABLE);
					newlyDisabled.add(product);
				}
			}
		}
	}
	
	/**
	 * Turns NoSuchProductException into null, so unknown ids count as new products.
	 */
	private IProduct getProduct(String pid) {
		try {
			return pManager.getProduct(pid);
		} catch (NoSuchProductException e) {
			return null;
		}
	}
	
	/**
	 * An unknown id is logged and nothing is published; a known one is marked UNAVAILABLE and
	 * announced with a ProductAddedEvent.
	 */
	private void updateRejectedProduct(String text) {
		try {
			IProduct p = pManager.getProduct(text);
			if (p != null) {
				pManager.setStatus(text, Status.UNAVAILABLE);
				InternalEventService.getInstance().publish(new ProductAddedEvent(p));
			}
		} catch (NoSuchProductException e) {
			log.error(e, e);
		}		
	}

	/**
	 * Uses the subscription's symbol as the request key; a ConnectionException is logged and the
	 * request is not retried.
	 */
	private void sendProductDataRequest(ProductSubscription ps) {
		EventDispatcher ed = SingletonRegistry.getSingleton(EventDispatcher.class);
		try {
			ProductDataRequestEvent pr = new ProductDataRequestEvent(ps.getSymbol());
			ed.sendEvent(pr);
		} catch (ConnectionException e) {
			log.error(e, e);
		}
	}
	
	/**
	 * The flag is set before sending, so a send that fails with ConnectionException is logged and
	 * this instance does not try again.
	 */
	private void sendSecurityStatusRequest() {
		synchronized (myLock) {
			if (!securityStatusRequestSent) {
				securityStatusRequestSent = true;
		    	EventDispatcher ed = SingletonRegistry.getSingleton(EventDispatcher.class);
				try {
					ed.sendEvent(new SecurityStatusRequestEvent());
				} catch (ConnectionException e) {
					log.error(e, e);
				}
			}
		}
	}
	
	private void publishEvent(GenericEvent event) {
		InternalEventService.getInstance().publish(event);
	}
	
	public void askProductDataFor(ProductSubscription ps) {
		sendProductDataRequest(ps);
	}

	/**
	 * Resolves to the Product overload, so the request carries the product id rather than a
	 * symbol.
	 */
	public void askProductDataFor(Product prod) {
		sendProductDataRequest(prod);
	}

	private void sendProductDataRequest(Product prod) {
		EventDispatcher ed = SingletonRegistry.getSingleton(EventDispatcher.class);
		try {
			ProductDataRequestEvent pr = new ProductDataRequestEvent(prod.getId());
			ed.sendEvent(pr);
		} catch (ConnectionException e) {
			log.error(e, e);
		}
	}
}
