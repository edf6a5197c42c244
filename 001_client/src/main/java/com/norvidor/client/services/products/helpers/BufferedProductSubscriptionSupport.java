/*
 * Reference-counts subscriptions per product id and sends a subscribe or unsubscribe request only
 * when a product's count goes from zero to one or from one to zero. The requests go through the
 * abstract subscribe and unsubscribe hooks that subclasses supply. While readyToSend is false,
 * additions are only counted, and flushRequests later sends every key with a positive count in one
 * batch. The public mutators synchronize on the instance, so count changes and hook calls happen
 * under one lock.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.util.DebugTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BufferedProductSubscriptionSupport {
	
	private static final Log log = LogFactory.getLog(BufferedProductSubscriptionSupport.class);
	
	/**
	 * Mutable counter that starts at 1, since it is created for the first add of a product.
	 */
	private static class RefCount {
		private int count = 1;

		public RefCount() {
		}

		public int getCount() {
			return count;
		}

		public void inc() {
			count++;
		}

		public void dec() {
			count--;
		}
	
	}
	
	private MDRequestIdType type = MDRequestIdType.TOP_OF_BOOK;
	private AtomicReference<String> subscriptionId = new AtomicReference<String>();
	private Map<String, RefCount> refCounts = new HashMap<>();

	/**
	 * Creates the request ID on first use and keeps it for the object's life; generateUniqueId
	 * runs on every call, but compareAndSet stores only the first result.
	 */
	public String getSubscriptionId() {
		subscriptionId.compareAndSet(null, generateUniqueId());
		return subscriptionId.get();
	}
	
	public Map<String, RefCount> getRefCounts() {
		return refCounts;
	}

	protected abstract void subscribe(Collection<String> pids);

	protected abstract void unsubscribe(Collection<String> pids);

	protected abstract boolean readyToSend();
	
	public synchronized void addSubscription(String pid) {
		
		String send = null;
		RefCount refCount = refCounts.get(pid);
		
		// Entries stay in the map at count zero after removal, so a re-add goes through the else
		// branch: 0 becomes 1 and the request is sent again, while 1 becomes 2 and nothing is
		// sent.
		if(refCount == null) {
			refCount = new RefCount();
			refCounts.put(pid, refCount);
			send = pid;
			
		} else {
			refCount.inc();
			send = refCount.getCount() == 1 ? pid : null;
		}
			
		log.info("addSubscription("+pid+") = "+refCount.getCount());
		
		if(send != null && readyToSend()){
			log.info("Sending subscription message for " + pid);
			subscribe(Collections.singletonList(send));
		}
	}
	
	public synchronized void removeSubscription(String pid) {
		
		String send = null;
		
		RefCount refCount = refCounts.get(pid);
		
		if(refCount != null) {
			// A zero count means more removes than adds; it is logged with a stack dump and left
			// at zero, so no second unsubscribe goes out.
			if(refCount.getCount() == 0) {
				DebugTools.stackDumpWarning(log, "count["+pid+"]="+refCounts.get(pid).getCount());
				
			} else {
				refCount.dec();
				if(refCount.getCount() == 0) {
					send = pid;
				}
			}
		}
	
		log.info("removeSubscription("+pid+") = "+(refCount != null ? refCount.getCount() : "<no count>"));
		
		if(send != null && readyToSend()){
			log.info("Sending unsubscription message for " + pid);
			unsubscribe(Collections.singletonList(send));
		}
	}

	public synchronized void cancelAllSubscriptions() {

		// Copies the keys so unsubscribe gets a stable collection; the copy includes keys whose
		// count is already zero.
		Collection<String> pids = new ArrayList<String>(refCounts.keySet());
		
		unsubscribe(pids);
		refCounts.clear();
	}
	
	public synchronized void resubscribeAll(Collection<String> pids) {
		
		subscribe(pids);
		
	}
	
	public synchronized void cleanUp() {
		
		refCounts.clear();
	}
	
	/**
	 * Sends every key currently in the map with a count above zero in one subscribe call.
	 */
	public synchronized void flushRequests() {
		log.info("FLUSHING MD SUBSCRIPTIONS..");
		Collection<String> pids = new ArrayList<String>();
		for (Map.Entry<String, RefCount> entry : refCounts.entrySet()) {
			if (entry.getValue().getCount() > 0) {
				pids.add(entry.getKey());
			}
		}
		subscribe(pids);
	}

	/**
	 * Decrements the ref count of a rejected subscription and
	 * drops it once the count reaches zero.
	 */
	protected synchronized void removeRejected(String pid) {

		RefCount refCount = refCounts.get(pid);
		if(refCount != null){
			refCount.dec();
			if(refCount.getCount() == 0) {
				refCounts.remove(pid);
			}
		}
	}
	
	protected String removeDueRejection(String subscriptionId) {
		return null;
	}

	protected String generateUniqueId() {
		return MarketDataRequestIdUtil.getInstance().getIdFor(type);
	}

	public void setType(MDRequestIdType type) {
		this.type = type;
	}
}
