/*
 * Keeps realtime position data in memory under two indexes: per account (account id to symbol to
 * position) and per symbol (symbol to a list of positions across accounts, including ones with no
 * account). Subscriptions are reference-counted per symbol/account pair. The first subscriber
 * sends a request event with action '1' and a fresh request id, and later subscribers get the
 * cached position republished instead. The last unsubscriber sends action '2' with the stored id
 * and drops the cached data. start wires handlers and event subscriptions before marking the
 * service ready, and stop undoes them and empties every map.
 */
package com.norvidor.client.services.position.manager;

import com.norvidor.client.arch.common.Subscription;
import com.norvidor.client.arch.common.position.PositionSubscription;
import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.PositionRequestSubscriptionEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.events.internal.RealtimePositionReportResponseEvent;
import com.norvidor.client.services.position.handlers.LastPriceChangedQuoteHandler;
import com.norvidor.client.services.position.handlers.PositionReportHandler;
import com.norvidor.client.services.position.interfaces.PositionService;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.PositionSubscribeRequestIdUtil;
import com.norvidor.client.util.Utils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on the eventService and handlersManagers fields inherited from DefaultServiceImpl, so
 * start must run before any event can reach this service.
 */
public class PositionManager extends DefaultServiceImpl implements PositionService {

	private static final Log log = LogFactory.getLog(PositionManager.class);

	/**
	 * AccountId --> Position (symbol/position)
     */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, RealtimePositionData>> positionForAcc = null;
	/**
	 *  symbol --> List<Position> (position/accountId)
	 */
	private ConcurrentHashMap<String, List<RealtimePositionData>> positionForSymbol = null;
	private PositionReportHandler positionRtHldr = null;
	private LastPriceChangedQuoteHandler lastPriceChangedQuoteHandler = null;
	/**
	 * Keyed by PositionSubscription(pid, accId), where accId may be null. Each value holds the
	 * request id from the first subscribe and the number of subscribers still outstanding.
	 */
	private ConcurrentHashMap<Subscription,CountAndRequestId> subscriptions = null;
	private InternalEventService internalEventService;
	
    public PositionManager() {
    	this.positionForAcc = new ConcurrentHashMap<String, ConcurrentHashMap<String, RealtimePositionData>>();
    	this.positionForSymbol = new ConcurrentHashMap<String, List<RealtimePositionData>>();
    	this.subscriptions  = new ConcurrentHashMap<Subscription,CountAndRequestId>();
    	
    	this.internalEventService = InternalEventService.getInstance();
    }


	/**
	 * The quote handler is created here rather than in initHandlers, so the
	 * lastPriceChangedQuoteHandler reference used by unsubscribeEvents and clearHandlers stays
	 * null until this method has run.
	 */
	public void subscribeEvents() throws ServiceException {
	    try {
	    	lastPriceChangedQuoteHandler = new LastPriceChangedQuoteHandler(this);
			
			this.eventService.subscribe(QuoteEventResponse.class, this);
			this.eventService.subscribe(RealtimePositionReportResponseEvent.class, this);
			
			this.internalEventService.subscribe(QuoteEvent.class, lastPriceChangedQuoteHandler);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}

	}


	public void unsubscribeEvents() throws ServiceException {
	    try {
			this.eventService.unsubscribe(QuoteEventResponse.class, this);
			this.eventService.unsubscribe(RealtimePositionReportResponseEvent.class, this);
			
			this.internalEventService.unsubscribe(QuoteEvent.class, lastPriceChangedQuoteHandler);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}

	}


	/**
	 * Creates only the report handler and routes RealtimePositionReportResponseEvent to it through
	 * handlersManagers.
	 */
	protected void initHandlers() {
		this.positionRtHldr = new PositionReportHandler(this);
		this.handlersManagers.addHandlerFor(positionRtHldr, RealtimePositionReportResponseEvent.class); 

	}


	protected void clearHandlers() {
		this.handlersManagers.removeThisHandler(positionRtHldr);
		this.handlersManagers.removeThisHandler(lastPriceChangedQuoteHandler);
		
	}

	private void clearData(){
		this.positionForAcc.clear();
		this.positionForSymbol.clear();
		this.subscriptions.clear();
	}

	/**
	 * serviceReady is reached only after both steps succeed; a ServiceException from
	 * subscribeEvents propagates and the service is left unmarked.
	 */
	@Override
	public void start() throws ServiceException {
		this.initHandlers();
		this.subscribeEvents();
		serviceReady();

	}


	/**
	 * clearData also wipes the subscription counts, so after a restart every subscribe is treated
	 * as the first one and sends a new request.
	 */
	@Override
	public void stop() throws ServiceException {
		this.unsubscribeEvents();
    	this.clearHandlers();
    	this.clearData();
		serviceStopped();
	}


	/**
	 * With an account id, looks in the per-account map. With a null account, scans the symbol list
	 * for the first entry whose own getAccountId is null, because addPosition stores account-less
	 * positions only in the symbol list. Returns null when nothing matches.
	 */
	@Override
	public RealtimePositionData getPositionFor(String pid, String ac) {

		// if the accountId is null we search the positions for symbol whose account is null
		
		if(ac != null) {
		
			ConcurrentHashMap<String, RealtimePositionData> positionForAccount = positionForAcc.get(ac);
			
			return positionForAccount == null ? null : positionForAcc.get(ac).get(pid);
		} else {
			
			if(positionForSymbol.get(pid) != null) {
				
				Optional<RealtimePositionData> sub= positionForSymbol.get(pid)
														.stream()
														.filter(s -> s.getAccountId() == null)
														.findFirst();
				if(sub.isPresent())  {
					return sub.get();
				}
			}
		}
		
		return null;
	}

	/**
	 * Stores the position by account (if given) and by symbol, replacing an equal one.
	 */
	public synchronized void addPosition(String accId, RealtimePositionData data) {
		
		ConcurrentHashMap<String, RealtimePositionData> accountPositionsBySymbol;
		String pid;
		List<RealtimePositionData> positionsForSymbol;
		
		// With a null accId only the symbol list is updated, which is why null-account lookups
		// must go through positionForSymbol.
		if (accId != null) {
			accountPositionsBySymbol = getPositionsForAccount(accId);
			accountPositionsBySymbol.put(data.getSymbol(), data);
		}

		pid = data.getSymbol();
		positionsForSymbol = getPositionsForSymbol(pid);
		
		// Removing before adding replaces any element equal to data under
		// RealtimePositionData.equals, so the list never holds two equal entries. The list is a
		// CopyOnWriteArrayList, so concurrent readers iterating it see a stable snapshot.
		positionsForSymbol.remove(data);
		
		positionsForSymbol.add(data);
		
	}
	
	/**
	 * We update an open position with a new price, and calculate the new unrealized position.
	 * 
	 * @param referencePrice
	 * @param pid
	 * @param accId
	 */
	public synchronized void updateOpenPositionWithPrice(Price referencePrice, String pid, String accId) {
		
		// Expects a non-null accId with a position already stored for it and pid, typically by
		// addPosition.
		RealtimePositionData pd = this.positionForAcc.get(accId).get(pid);
		BigDecimal opensize = pd.getOpenPositionSize();
		BigDecimal referencePriceBd = referencePrice.getAmount();
		
		// Both early returns leave the previously stored unrealized value unchanged.
		if (opensize == null) {
			
			// can't update an open position with no open size position.
			
			return;
		}
		
		if (referencePriceBd == null) {
			
			// can't get the reference price.
			
			return;
		}
		
		// we update the unrealized position.
		
		BigDecimal position = pd.getOpenPositionAVGPrice();
		// getProductBySymbol yields null when the product service is unavailable or the symbol is
		// unknown; the stored unrealized value is then kept.
		IProduct product = this.getProductBySymbol(pid);
		if (product == null) {
			return;
		}
		
		// Combines the stored average open price and size with the reference price. The contract
		// multiplier and price decimals come from CoreServiceUtils, and the conversion factor and
		// multiplier come from the product.
		BigDecimal openPosition = this.calculateUnrealizedPosition(position, referencePriceBd, CoreServiceUtils.getContractMultiplier(pid), 
								product.getPriceConversionFactor(), opensize, pid, CoreServiceUtils.getCantidadDecimalesPrice(pid), product.getMultiplier());
		
		pd.setUnrealizedPosition(openPosition);
		
	}
	
	/**
	 * Return a IProduct object given a symbol.
	 * 
	 * @param symbol
	 * @return IProduct
	 */
	private IProduct getProductBySymbol(String symbol) {
		
		ProductsService pService = null;
		
		// Both exceptions are logged and swallowed, so callers only see a null product.
		try {
			
			pService = ServiceManager.getInstance().getService(ProductManager.class);
			
			return pService.getProduct(symbol);
			
		} catch (UnAvailableServiceException e) {

			log.error(e, e);
			
		} catch (NoSuchProductException e) {
			
			log.error(e, e);
		}
		
		return null;
	}
	
	/**
	 * Use the OpenPositionHelper calculateUnrealizedPosition method.
	 * 
	 * @param avgPaidPrice
	 * @param referencePrice
	 * @param contractMultiplier
	 * @param factor
	 * @param openSize
	 * @param pid
	 * @param qtyDecimalsPrice
	 * @param multiplier
	 * @return the unrealized position
	 */
	public BigDecimal calculateUnrealizedPosition(BigDecimal avgPaidPrice, BigDecimal referencePrice, BigDecimal contractMultiplier, 
										BigDecimal factor, BigDecimal openSize, String pid, int qtyDecimalsPrice, BigDecimal multiplier) {
	
		// A thin delegate with no state of its own; it adds nothing beyond the call to
		// OpenPositionHelper.
		return OpenPositionHelper.calculateUnrealizedPosition(avgPaidPrice, referencePrice, contractMultiplier, factor, openSize, pid, qtyDecimalsPrice, multiplier);
	}

	/**
	 * Reads first and only calls Utils.putIfAbsent when the key is missing, so no list is
	 * allocated on the common path. The list returned is whatever Utils.putIfAbsent yields for the
	 * key.
	 */
	private List<RealtimePositionData> getPositionsForSymbol(String pid) {
		List<RealtimePositionData> list = positionForSymbol.get(pid);
		if (list == null) {
			list = Utils.putIfAbsent(positionForSymbol, pid, new CopyOnWriteArrayList<RealtimePositionData>() );
		}
		return list;
	}

	private ConcurrentHashMap<String, RealtimePositionData> getPositionsForAccount(
			String accId) {
		ConcurrentHashMap<String, RealtimePositionData> pos = positionForAcc.get(accId);
		if (pos == null) {
			pos = Utils.putIfAbsent(positionForAcc, accId, new ConcurrentHashMap<String, RealtimePositionData>() );
		}
		return pos;
	}

	
	/**
	 * Publishes the whole symbol-to-position map for the account as one event; nothing is
	 * published for an account with no stored positions.
	 */
	public void publishPositionForAccount(String accId) {
		ConcurrentHashMap<String, RealtimePositionData> pos = positionForAcc.get(accId);
		InternalEventService intEvtSrv = InternalEventService.getInstance();
		if (pos != null) {
			intEvtSrv.publish(new PositionReportRealTimeInternalEvent(accId, pos));
		}
	}

	
	
	/**
	 * Looks up one position the same way getPositionFor does and tags the published event with
	 * eventId. The account branch expects the account's map to exist.
	 */
	public void publishPositionForAccount(String accId, String symbol, String eventId) {
		RealtimePositionData pos = null;
		
		if(accId != null) {
			pos = positionForAcc.get(accId).get(symbol);
		}else {
			
			if(positionForSymbol.get(symbol) != null) {
				
				Optional<RealtimePositionData> sub= positionForSymbol.get(symbol)
														.stream()
														.filter(s -> s.getAccountId() == null)
														.findFirst();
				if(sub.isPresent())  {
					pos =  sub.get();
				}
			}
		}
		InternalEventService intEvtSrv = InternalEventService.getInstance();
		if (pos != null) {
			PositionReportRealTimeInternalEvent result = new PositionReportRealTimeInternalEvent(accId, pos);
			result.setEventId(eventId);
			log.info("publishing position: sym=" + pos.getSymbol() + ", acc=" + pos.getAccountId() + ", pn=" + pos.getOpenPositionSize());
			intEvtSrv.publish(result);
		}
	}



	/**
	 * Returns the stored list itself, or null if the symbol was never added.
	 */
	public List<RealtimePositionData> getPositionForSymbolList(String pid) {
		return positionForSymbol.get(pid);
	}



	/**
	 * Locks the caller's list while iterating it. Only the last product's result is returned,
	 * which is null for an empty list or when that product was already subscribed.
	 */
	@Override
	public String subscribeToPositionFor(List<String> products, String accId) {
		String reqEvent = null;
		synchronized (products) {
			for (String pid : products) {
				reqEvent = subscribeToPositionFor(pid, accId);
			}			
		}
		
		return reqEvent;	
	}

	@Override
	public String subscribeToPosition(List<String> products) {
		String reqEvent = null;
		synchronized (products) {
			for (String pid : products) {
				reqEvent = subscribeToPosition(pid);
			}			
		}
		
		return reqEvent;
	}



	/**
	 * Example: two calls for ("X", "A"). The first finds no entry, sends request '1', records
	 * count 1 and returns the new id. The second sees count 1, republishes the cached position,
	 * raises the count to 2 and returns null.
	 */
	@Override
	public synchronized String subscribeToPositionFor(String pid, String accId) {
		 String reqId = null;
		try {
			if(!isSubscribedFor(pid, accId)) {
				EventDispatcher ed = SingletonRegistry
						.getSingleton(EventDispatcher.class);
				reqId = PositionSubscribeRequestIdUtil.getInstance().getIdForProductView();
				
				PositionRequestSubscriptionEvent pRqEvt = new PositionRequestSubscriptionEvent( reqId, '1' , pid, accId);

				ed.sendEvent(pRqEvt);
			} else {
				// if there are already subscriptions we publish the position held in memory
				RealtimePositionData pd  = getPositionFor(pid, accId);
				if(pd != null) {
					InternalEventService.getInstance().publish(new PositionReportRealTimeInternalEvent(accId, pd));
				}
			}
			// Counting happens in both branches. A ConnectionException skips this line, so a
			// failed send leaves the count untouched.
			addToSubscriptionsMap(pid, accId, reqId);
		} catch (ConnectionException e) {
			log.error(e,e);
		}
		
		return reqId;
	}

	/**
	 * Same flow as the per-account variant, with a null account throughout, so it counts
	 * separately from any account subscription for the same symbol.
	 */
	@Override
	public synchronized String subscribeToPosition(String pid) {
		 String reqId = null;
		try {
			if(!isSubscribedFor(pid ,null)) {
				EventDispatcher ed = SingletonRegistry
						.getSingleton(EventDispatcher.class);
				reqId = PositionSubscribeRequestIdUtil.getInstance().getIdForProductView();
				
				PositionRequestSubscriptionEvent pRqEvt = new PositionRequestSubscriptionEvent( reqId, '1' , pid, null);

				ed.sendEvent(pRqEvt);
			} else {		
				// if there are already subscriptions we publish the position held in memory
				RealtimePositionData pd  = getPositionFor(pid, null);
				if(pd != null) {
					InternalEventService.getInstance().publish(new PositionReportRealTimeInternalEvent(null, pd));
				}
			}
			addToSubscriptionsMap(pid, null, reqId);
		} catch (ConnectionException e) {
			log.error(e,e);
		}
		
		return reqId;
	}


	/**
	 * Example: the count is 2, so the first call only decrements it to 1. The next call finds
	 * exactly 1, sends '2' with the stored request id, drops the cached position, and the
	 * decrement to 0 removes the entry.
	 */
	@Override
	public synchronized String unsubscribeToPositionFor(String pid, String accId) {
		String reqEvent = null;

		try {
			
			if (isTheLastSubscriptionFor(pid, accId)) {
			
				EventDispatcher ed = SingletonRegistry
						.getSingleton(EventDispatcher.class);

				// getReqIdFor must run before removeToSubscriptionsMap below, because the entry
				// holding the id disappears once the count reaches zero.
				PositionRequestSubscriptionEvent pRqEvt = new PositionRequestSubscriptionEvent(getReqIdFor(pid, accId) , '2' , pid, accId);

				ed.sendEvent(pRqEvt);
	
				// removes data
				
				removePosition(pid, accId);
			}
			removeToSubscriptionsMap(pid, accId);	
			
		} catch (ConnectionException e) {
			log.error(e,e);
		}

		return reqEvent;
	}
	
	/**
	 * Null-account counterpart; it removes only the symbol-list entries whose account is null.
	 */
	@Override
	public synchronized String unsubscribeToPosition(String pid) {
		String reqEvent = null;

		try {
			
			if (isTheLastSubscriptionFor(pid ,null)) {
			
				EventDispatcher ed = SingletonRegistry
						.getSingleton(EventDispatcher.class);

				PositionRequestSubscriptionEvent pRqEvt = new PositionRequestSubscriptionEvent(getReqIdFor(pid, null) , '2' , pid, null);

				ed.sendEvent(pRqEvt);
					
				// removes data
				
				removePosition(pid);
			}
		  	removeToSubscriptionsMap(pid, null);	

		} catch (ConnectionException e) {
			log.error(e,e);
		}

		return reqEvent;
	}	

	
	/**
	 * Skips everything if the account has no map. Otherwise it builds a filtered copy of the
	 * symbol list and swaps it in with put, so readers holding the old list keep a consistent
	 * view.
	 */
	private synchronized void removePosition(String pid, String accId) {
		ConcurrentHashMap<String, RealtimePositionData> rpd = positionForAcc.get(accId);
		if (rpd != null ) {
			rpd.remove(pid);
			List<RealtimePositionData> positions = positionForSymbol.get(pid);
			if (positions != null ) {
				List<RealtimePositionData> list = new CopyOnWriteArrayList<RealtimePositionData>(positions);
	 			
				synchronized (list) {
	 				
					removeFrom(list, accId);	 				
				}
	 			
				positionForSymbol.put(pid, list);		
			}
		}
	}

	/**
	 * Rebuilds the symbol list without its account-less entries, using the same copy-and-swap as
	 * the per-account variant.
	 */
	private synchronized void removePosition(String pid) {
		List<RealtimePositionData> positions = positionForSymbol.get(pid);
		if (positions != null ) {
			List<RealtimePositionData> list = new CopyOnWriteArrayList<RealtimePositionData>(positions);
 			
			synchronized (list) {
				removeFrom(list);	 				
			}
 			
			positionForSymbol.put(pid, list);		
		}
	}
	
	
	/**
	 * Removing during the for-each is allowed because a CopyOnWriteArrayList iterator walks a
	 * snapshot. Entries with a null account are never matched here.
	 */
	private void removeFrom(List<RealtimePositionData> list, String accId) {
		for (RealtimePositionData pd : list) {
			if (pd.getAccountId() != null && pd.getAccountId().equals(accId)) {
				list.remove(pd);	
			}
		}
	}
	
	/**
	 * Matches only entries with a null account, the counterpart of the per-account filter above.
	 */
	private void removeFrom(List<RealtimePositionData> list) {
		for (RealtimePositionData pd : list) {
			if (pd.getAccountId() == null ) {
				list.remove(pd);	
			}
		}
	}


	/**
	 * Only the first add stores reqId, so later subscribers, whose reqId is null, never overwrite
	 * the id that unsubscribe will send.
	 */
	private void addToSubscriptionsMap(String pid, String accId, String reqId) {
		PositionSubscription ps = new PositionSubscription(pid, accId);
		CountAndRequestId countAndRequestId = subscriptions.get(ps);
		if(countAndRequestId != null){
			countAndRequestId.plusOne();
		} else {
			subscriptions.put(ps, new CountAndRequestId(reqId,1));		
		}
		
	}
	
	/**
	 * Decrements and removes the entry once the count is at zero or below; a pair with no entry is
	 * ignored.
	 */
	private void removeToSubscriptionsMap(String pid, String accId) {
		PositionSubscription ps = new PositionSubscription(pid, accId);
		CountAndRequestId countAndRequestId = subscriptions.get(ps);
		if(countAndRequestId != null && countAndRequestId.substracOne()<=0){
			subscriptions.remove(ps);		
		}		
	}



	/**
	 * Each element goes through the synchronized single-product method, so sends and count changes
	 * happen one product at a time.
	 */
	@Override
	public String unsubscribeToPositionFor(List<String> products, String accId) {
		String reqEvent = null;
		synchronized (products) {
			for (String pid : products) {
				unsubscribeToPositionFor(pid, accId);
			}			
		}
		return reqEvent;
	}


	@Override
	public String unsubscribeToPosition(List<String> products) {
		String reqEvent = null;
		synchronized (products) {
			for (String pid : products) {
				unsubscribeToPosition(pid);
			}			
		}
		return reqEvent;
	}

	
	/**
	 * True only when an entry exists with a count above zero.
	 */
	private boolean isSubscribedFor(String pid , String accId) {
		PositionSubscription ps = new PositionSubscription(pid, accId);
		CountAndRequestId countAndRequestId = subscriptions.get(ps);
		
		if(countAndRequestId != null) {
			
			if(countAndRequestId.getCount()  > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	private String getReqIdFor(String pid , String accId) {
		PositionSubscription ps = new PositionSubscription(pid, accId);
		CountAndRequestId countAndRequestId = subscriptions.get(ps);
		
		if(countAndRequestId != null) {
			return countAndRequestId.getReqId();
		}
		return null;
	}
	
	/**
	 * Also true when no entry exists, so an unsubscribe without a matching subscribe still sends
	 * '2', with a null request id from getReqIdFor.
	 */
	private boolean isTheLastSubscriptionFor(String pid , String accId) {
		PositionSubscription ps = new PositionSubscription(pid, accId);
		CountAndRequestId countAndRequestId = subscriptions.get(ps);
		
		if(countAndRequestId != null) {
			
			if(countAndRequestId.getCount() == 1) {
				return true;
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Not synchronized itself. It is mutated only through addToSubscriptionsMap and
	 * removeToSubscriptionsMap, which are reached only from the synchronized subscribe and
	 * unsubscribe methods.
	 */
	private class CountAndRequestId{
		
		/**
		 * Final: it keeps the id from the first subscribe for the life of the entry.
		 */
		private final String reqId;
		private Integer count;
		
		public CountAndRequestId(String reqId, Integer count) {
			this.reqId = reqId;
			this.count = count;
		}

		public String getReqId() {
			return reqId;
		}

		public Integer getCount() {
			return count;
		}
		
		public Integer plusOne(){
			count =  count + 1;
			return count;
		}
		
		public Integer substracOne(){
			count = count - 1;
			return count;
		}
	}
}
