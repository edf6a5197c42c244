/*
 * Keeps reference-counted market depth subscriptions per product id, in separate aggregated and
 * non-aggregated maps guarded by one mutex, and leaves the actual wire requests to subclasses
 * through subscribe and unsubscribe. subscribeToProduct and unsubscribeFromProduct change counts
 * under the lock. They call the subclass only on the first add or the last release, and only when
 * the product's segment is open. removeDueRejection drops an entry by its request id.
 * resubscribeAll cancels and re-sends every recorded pid while keeping each count.
 */
package com.norvidor.client.services.products.helpers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.util.SegmentStatusHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ProductSubscriptionSupport {
	private static final Log log = LogFactory.getLog(ProductSubscriptionSupport.class);
	// used to synchronize all access to our internal caches
	private final Object mutex = new Object();
	/** map of pids to aggregated depth subscription info */
	private final Map<String,SubscriptionInfo > aggregatedSubsBySymbol = new HashMap<String,SubscriptionInfo >();
	/** map of pids to non aggregated depth subscription info */
	private final Map<String,SubscriptionInfo > nonaggregatedSubsBySymbol = new HashMap<String,SubscriptionInfo >();

	/**
	 * Both hooks may run with the mutex held (from cancelAllSubscriptions and resubscribeAll) or
	 * without it (from subscribeToProduct and unsubscribeFromProduct).
	 */
	protected abstract void subscribe(String pid, SubscriptionInfo info);
	protected abstract void unsubscribe(String pid, SubscriptionInfo info);
	
	/**
	 * Drops both maps without sending any unsubscribe requests, unlike cancelAllSubscriptions.
	 */
	public void cleanUp() {
		aggregatedSubsBySymbol.clear();
		nonaggregatedSubsBySymbol.clear();
	}

	/**
	 * Sends an unsubscribe for every recorded entry whatever its reference count or segment
	 * status, then empties both maps.
	 */
	public void cancelAllSubscriptions() {
		synchronized(mutex) {
			for (Map.Entry<String, SubscriptionInfo> entry : aggregatedSubsBySymbol.entrySet())
				unsubscribe(entry.getKey(), entry.getValue());
			for (Map.Entry<String, SubscriptionInfo> entry : nonaggregatedSubsBySymbol.entrySet())
				unsubscribe(entry.getKey(), entry.getValue());
			aggregatedSubsBySymbol.clear();
			nonaggregatedSubsBySymbol.clear();
		}
	}
	
	private Map<String,SubscriptionInfo> getSubs(boolean aggregated) {
		return (aggregated) ? aggregatedSubsBySymbol : nonaggregatedSubsBySymbol;
	}

	/**
	 * An unknown pid returns quietly. With refCount 2 the call leaves 1 and sends nothing. With
	 * refCount 1 the count drops to 0 and the entry is removed, and unsubscribe runs after the
	 * lock is released, but only if the segment is open; otherwise nothing is sent.
	 */
	public void unsubscribeFromProduct(String pid, boolean aggregated, String requester) {
		log.info("" + requester + " - unsubscribeFromProduct(" + pid + ", " + (aggregated ? "A" : "NA") + ")");
		SubscriptionInfo  subscriptionInfo = null;
		boolean sendRequest = false;
		synchronized(mutex) {
			subscriptionInfo = getSubs(aggregated).get(pid);
			if (subscriptionInfo == null)
				return;
			sendRequest = subscriptionInfo.removeRef();
			log.info(subscriptionInfo);
			if (sendRequest)
				getSubs(aggregated).remove(pid);
		}
		if (sendRequest && productSegmentOpen(pid) && subscriptionInfo != null)
			unsubscribe(pid, subscriptionInfo);
	}
	
	/**
	 * The first call for a pid creates an entry with a fresh request id. addRef is true only for
	 * that first reference, so a second requester just raises the count to 2. If the segment is
	 * not open, the entry and count are still recorded but no request goes out, leaving
	 * resubscribeAll to try again.
	 */
	public void subscribeToProduct(String pid, boolean aggregated, String requester) {
		log.info("" + requester + " subscribeToProduct(" + pid + ", " + (aggregated ? "A" : "NA") + ")");
		SubscriptionInfo   subscriptionInfo = null;
		boolean mustSendRequest = false;
		synchronized(mutex) {
			subscriptionInfo = getSubs(aggregated).get(pid);
			if (subscriptionInfo == null) {
				subscriptionInfo = new SubscriptionInfo (generateUniqueId(aggregated), pid, aggregated);
				getSubs(aggregated).put(pid, subscriptionInfo);
			}
			mustSendRequest = subscriptionInfo.addRef();
			log.info(subscriptionInfo);
		}
		if (mustSendRequest && productSegmentOpen(pid))
			subscribe(pid, subscriptionInfo);
	}
	
	/**
	 * Any status other than MarketStatus.Open, including null, counts as closed.
	 */
	private boolean productSegmentOpen(String pid) {
		MarketStatus segmentStatus = SegmentStatusHelper.getSegmentStatus(pid);
		return (segmentStatus == MarketStatus.Open) ? true : false;
	}

	/**
	 * Matches by request id rather than pid, searching aggregated entries first, and returns the
	 * removed pid or null if neither map has the id. No unsubscribe is sent and the count is
	 * discarded with the entry.
	 */
	protected String removeDueRejection(String subscriptionId) {
		String pidRemove = null;
		synchronized(mutex) {	
			pidRemove = removeSubFromMap(subscriptionId, aggregatedSubsBySymbol);
			if (pidRemove == null)
				pidRemove = removeSubFromMap(subscriptionId, nonaggregatedSubsBySymbol);
		}
		return pidRemove;
	}
	
	private String removeSubFromMap(String subscriptionId, Map<String, SubscriptionInfo > map) {
		Set<Map.Entry<String,SubscriptionInfo > > entrySet = map.entrySet();
		// Removing through the iterator keeps the scan valid while the map shrinks.
		for (Iterator<Map.Entry<String, SubscriptionInfo> > it = entrySet.iterator(); it.hasNext(); ) {
			Map.Entry<String, SubscriptionInfo> entry = it.next();
			if (entry.getValue().getSubscriptionId().equals(subscriptionId)) {
				String pidRemove = entry.getKey();
				it.remove();
				return pidRemove;
			}
		}
		return null;
	}
	
	public void resubscribeAll() {
		synchronized(mutex) {
			// The keys are copied because cancelAllSubscriptions clears both maps. Each pid comes
			// back with its previous count, so a pid held by 3 requesters ends with refCount=3. The
			// nested synchronized blocks re-enter the same monitor.
			Set<String> aggregatedSubs = new HashSet<String>( aggregatedSubsBySymbol.keySet() );
			Set<String> nonaggregatedSubs = new HashSet<String>( nonaggregatedSubsBySymbol.keySet() );
			Map<String,SubscriptionInfo> previousAggregated = new HashMap<String,SubscriptionInfo>( aggregatedSubsBySymbol );
			Map<String,SubscriptionInfo> previousNonaggregated = new HashMap<String,SubscriptionInfo>( nonaggregatedSubsBySymbol );
			cancelAllSubscriptions();
			subscribeToProducts(nonaggregatedSubs, false, getClass().getSimpleName());
			subscribeToProducts(aggregatedSubs, true, getClass().getSimpleName());
			restoreRefCounts(previousNonaggregated, false);
			restoreRefCounts(previousAggregated, true);
		}
	}

	/**
	 * Runs after re-subscription has set each count to 1; pids missing from the current map are
	 * skipped.
	 */
	private void restoreRefCounts(Map<String,SubscriptionInfo> previous, boolean aggregated) {
		for (Map.Entry<String,SubscriptionInfo> entry : previous.entrySet()) {
			SubscriptionInfo current = getSubs(aggregated).get(entry.getKey());
			if (current != null)
				current.refCount = entry.getValue().refCount;
		}
	}
	
	private void subscribeToProducts(Collection<String> subs, boolean aggregated, String requester) {
		synchronized(mutex) {
			for (String pid : subs)
				subscribeToProduct(pid, aggregated, requester);
		}
	}
	
	/**
	 * The id comes from a shared generator keyed by depth type and is what removeDueRejection
	 * later matches.
	 */
	private String generateUniqueId(boolean aggregated) {
		return MarketDataRequestIdUtil.getInstance().getIdFor(getType(aggregated));
	}
	
	private MDRequestIdType getType(boolean aggregated) {
		if (aggregated)
			return MDRequestIdType.AGGREGATED_DEPTH;
		return MDRequestIdType.NON_AGGREGATED_DEPTH;
	}
	
	public static class SubscriptionInfo {
		private final String pid;
		private final String subscriptionId;
		private final boolean aggregated;
		
		private int refCount;

		public SubscriptionInfo(String subscriptionId, String pid, boolean aggregated) {
			this.pid = pid;
			this.subscriptionId = subscriptionId;
			this.aggregated = aggregated;
		}
		
		/**
		 * True only on the 0-to-1 transition, which is when a subscribe request is needed.
		 */
		public boolean addRef()  {
			++refCount;
			return (refCount == 1) ? true : false;
		}

		/**
		 * True only on the 1-to-0 transition; at 0 it returns false, so the count never goes
		 * negative.
		 */
		public boolean removeRef()  {
			if (refCount == 0)
				return false;
			--refCount;
			return (refCount == 0) ? true : false;
		}

		public String getSubscriptionId() {
			return subscriptionId;
		}

		public boolean isAggregated() {
			return aggregated;
		}

		@Override public String toString() {
			return "[" +  subscriptionId + "/" + pid + ((aggregated) ? ", A" : ", NA") + ", refCount=" + refCount + "]";
		}
	}

}
