/*
 * Backs the user-queries view. It sends trade, trade-history and position queries through the
 * QueryManager service and posts their results to UserQueriesViewImpl through
 * SwingTools.invokeLater. Events reach inform, which passes each one to the handler that
 * initHandlers registered for its type, and those handlers call back into this model. A trade
 * query is kept as currentQuery, a set of per-market requests keyed by request id, and its
 * responses are merged as they arrive until every request has one. The volatile waitingForPos and
 * waitingForHD flags mark outstanding position and trade-history requests.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BaseExceptionEvent;
import com.norvidor.client.events.internal.AccountAddedEvent;
import com.norvidor.client.events.internal.AccountsAddedEvent;
import com.norvidor.client.events.internal.DayResumeDataInternalResponseEvent;
import com.norvidor.client.events.internal.PositionReportOnDemandInternalEvent;
import com.norvidor.client.events.internal.PositionRequestInvalidEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.events.internal.TradesByAccountInternalEvent;
import com.norvidor.client.events.internal.TradesHistoryInternalEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.interfaces.UserQueriesView;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers.AccountsEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers.PositionInvalidRequestEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers.PositionReportOnDemandEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers.TradeHistoryEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers.TradesByAccountEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.QueryType;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.queries.interfaces.QueryService;
import com.norvidor.client.services.queries.manager.QueryManager;
import com.norvidor.client.services.useraccounts.events.AccountRemovedEvent;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserQueriesModel  extends DefaultModel<UserQueriesView>{
	
	private static final Log log = LogFactory.getLog(UserQueriesModel.class);	
	
	private UserQueriesViewImpl view;	
	
	private InternalEventService intEvtService;
	private EventService evtService;
	
	/**
	 * Volatile, so a flag written on the thread that sends a request is seen by a handler reading
	 * it on another thread.
	 */
	private volatile boolean waitingForPos; 
	private volatile boolean waitingForHD;
	
	/**
	 * Routes each event delivered to inform to the handler added for that event class in
	 * initHandlers.
	 */
	private HandlersManagerClient handlersManager;
	
	private ServiceAvailableHandler serviceAvailableHdlr;
	private ServiceUnavailableHandler serviceUnavailableHdlr;
	private AccountsEventHandler accountsHdlr;
	private TradeHistoryEventHandler tradeHistoryEventHdlr;
	private TradesByAccountEventHandler tradeByAccountEventHdlr;
	private PositionReportOnDemandEventHandler positionReportOnDemandEvtHdlr;
	private PositionInvalidRequestEventHandler positionInvalidRequestHndlr;

	private Account selectedAccount;
	
	/**
	 * The trade query whose responses are being collected, or null when none is active. It is
	 * replaced by startNewQuery and set to null by cleanQuery once every request has a response.
	 */
	private Query currentQuery;
	
	/**
	 * One user query: its view type plus one Request per market, keyed by request id. Responses
	 * are attached as they arrive, and the query counts as replied when none is still missing.
	 */
	private class Query {
		
		private QueryType type;

		/** Key: request ID */
		private Map<String,Request> requests;

		public Query(QueryType type) {
			super();
			// A concurrent map, because responses are stored from event callbacks while the query
			// that built the map may still be iterating it.
			requests = new ConcurrentHashMap<String, UserQueriesModel.Request>();
			this.type = type;
		}
		
		public QueryType getType() {
			return type;
		}
		
		private void addRequest(String market, String id) {
			Request request = new Request(market, id);
			requests.put(id, request);
		}
		
		public Map<String,Request> getRequests() {
			return requests;
		}
		
		/**
		 * A response whose id is not among this query's requests is ignored, so a late reply to a
		 * replaced query cannot be merged in.
		 */
		private void addResponse(Object response, String id) {
			Request request = requests.get(id);
			if (request != null) {
				request.setResponse(response);
			}
		}
		
		/**
		 * A query with no requests counts as replied, because the loop finds no missing response.
		 */
		public boolean isReplied() {
			for (Request request : requests.values()) {
				if (request.getResponse() == null) {
					return false;
				}
			}
			return true;
		}
		
	}
	
	
	/**
	 * Pairs a market id with the request id sent for it. The response slot stays null until
	 * addResponse fills it.
	 */
	private static class Request {
		
		private final String market;
		private final String id;
		private Object response;
		
		public Request(String market, String id) {
			super();
			this.market = market;
			this.id = id;
		}
		
		public String getMarket() {
			return market;
		}
		
		public String getId() {
			return id;
		}
		
		public Object getResponse() {
			return response;
		}
		
		public void setResponse(Object response) {
			this.response = response;
		}
		
	}
	
	
	/**Indicates if the ID is being waited for by the model.
	 * @param rId */
	public boolean isForCurrentQuery(String rId) {
		if (currentQuery == null) {
			return false;
		}
		// Matches only ids registered by addRequest on the active query, so replies to a query
		// already replaced by startNewQuery return false.
		return currentQuery.requests.containsKey(rId);	
	}
	
	/**Returns the current Query Type. When no Query is active in the Model returns null */
	public QueryType getCurrentQueryType() {
		return currentQuery == null ? null : currentQuery.getType();
	}
	
	/** Indicates if the current Query has all its responses. In case of no current Query, indicates as true as well */
	public boolean isCurrentQueryReplied() {
		if (currentQuery == null) {
			return true;
		}
		return currentQuery.isReplied();
	}
	
	
	
	public UserQueriesModel(UserQueriesViewImpl uiPanel) {
		super();
		this.view = uiPanel;
		// handlersManager and intEvtService are set first, because subscribeManagersEvents and
		// initHandlers use them straight away.
		handlersManager = new HandlersManagerClient();
		intEvtService = InternalEventService.getInstance();		
		// Only the service ready and not-ready events are subscribed here. The query and account
		// events are subscribed in subscribeEvents, which the constructor does not call.
		subscribeManagersEvents();
		initHandlers();
	} 
	
	
	@Override
	public void initHandlers() {
		// Both service handlers watch only QueryManager, the service that
		// hasDependingServicesActives checks.
		serviceAvailableHdlr = new ServiceAvailableHandler(getView(), QueryManager.class);
		handlersManager.addHandlerFor(serviceAvailableHdlr, ServiceReadyEvent.class);				
		serviceUnavailableHdlr = new ServiceUnavailableHandler(getView(), QueryManager.class);
		handlersManager.addHandlerFor(serviceUnavailableHdlr,ServiceNotReadyEvent.class);
		tradeHistoryEventHdlr = new TradeHistoryEventHandler(this);
		handlersManager.addHandlerFor(tradeHistoryEventHdlr,TradesHistoryInternalEvent.class);
		tradeByAccountEventHdlr = new TradesByAccountEventHandler(this);
		handlersManager.addHandlerFor(tradeByAccountEventHdlr,TradesByAccountInternalEvent.class);
		positionReportOnDemandEvtHdlr = new PositionReportOnDemandEventHandler(this);
		handlersManager.addHandlerFor(positionReportOnDemandEvtHdlr, PositionReportOnDemandInternalEvent.class);
		positionInvalidRequestHndlr = new PositionInvalidRequestEventHandler(this);
		handlersManager.addHandlerFor(positionInvalidRequestHndlr,PositionRequestInvalidEvent.class);
		// A single accounts handler serves the added, bulk-added and removed account events.
		accountsHdlr = new AccountsEventHandler(this);
		handlersManager.addHandlerFor(accountsHdlr,AccountAddedEvent.class);
		handlersManager.addHandlerFor(accountsHdlr,AccountsAddedEvent.class);
		handlersManager.addHandlerFor(accountsHdlr,AccountRemovedEvent.class);		
	}

	/**
	 * Removes each handler added in initHandlers. The accounts handler is removed once even though
	 * it was registered for three event types.
	 */
	@Override
	public void clearHandlers() {
		handlersManager.removeThisHandler(serviceAvailableHdlr);
		handlersManager.removeThisHandler(serviceUnavailableHdlr);		
		handlersManager.removeThisHandler(tradeHistoryEventHdlr);
		handlersManager.removeThisHandler(positionReportOnDemandEvtHdlr);
		handlersManager.removeThisHandler(positionInvalidRequestHndlr);
		handlersManager.removeThisHandler(accountsHdlr);
		handlersManager.removeThisHandler(tradeByAccountEventHdlr);
	}

	@Override
	public void subscribeEvents() {
		intEvtService = InternalEventService.getInstance();
		evtService = EventService.getInstance();
		try {
			intEvtService.subscribe(TradesHistoryInternalEvent.class, this);
			intEvtService.subscribe(TradesByAccountInternalEvent.class, this);
			intEvtService.subscribe(PositionReportOnDemandInternalEvent.class, this);						
			intEvtService.subscribe(DayResumeDataInternalResponseEvent.class, this);						
			intEvtService.subscribe(AccountsAddedEvent.class, this);
			intEvtService.subscribe(AccountAddedEvent.class, this);
			intEvtService.subscribe(AccountRemovedEvent.class, this);			
			// PositionRequestInvalidEvent comes from the external EventService, while all other
			// events here come from the internal service.
			evtService.subscribe(PositionRequestInvalidEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}			
	}
	
	private void subscribeManagersEvents() {
		try {
			intEvtService.subscribe(ServiceReadyEvent.class, this);
			intEvtService.subscribe(ServiceNotReadyEvent.class, this);			
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}
	}

	/**
	 * Relies on intEvtService having been set by the constructor or subscribeEvents. The service
	 * ready and not-ready subscriptions made in the constructor are left in place.
	 */
	@Override
	public void unSubscribeEvents() {
		evtService = EventService.getInstance();
		try {
			intEvtService.unsubscribe(TradesHistoryInternalEvent.class, this);
			intEvtService.unsubscribe(TradesByAccountInternalEvent.class, this);
			intEvtService.unsubscribe(PositionReportOnDemandInternalEvent.class, this);						
			intEvtService.unsubscribe(DayResumeDataInternalResponseEvent.class, this);						
			intEvtService.unsubscribe(AccountsAddedEvent.class, this);			
			intEvtService.unsubscribe(AccountAddedEvent.class, this);			
			intEvtService.unsubscribe(AccountRemovedEvent.class, this);			
			evtService.unsubscribe(PositionRequestInvalidEvent.class, this);			
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}					
	}
	
	

	public boolean isWaitingForPos() {
		return waitingForPos;
	}
	
	public boolean isWaitingForHD() {
		return waitingForHD;
	}
	
	public void setWaitingForPos(boolean waitingForPos) {
		this.waitingForPos = waitingForPos;
	}
	
	private void messageQueryExecuted() {
		InternalEventService.getInstance().publish(new StatusMessageEvent(Lang.instance().getLocalString(I18N.UserQueriesView_queryExecuted)));
	}
	
	public void setWaitingForHD(boolean waitingForHD) {
		this.waitingForHD = waitingForHD;		
	}

	/**
	 * This and the other view-update methods below post their work with SwingTools.invokeLater, so
	 * they can be called from event threads without touching Swing components directly.
	 */
	public void updateView() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				view.updateView();
			}
		};
		SwingTools.invokeLater( r );
	}

	public UserQueriesViewImpl getView() {
		return view;
	}

	@Override
	public void inform(GenericEvent event) {
		// Events with no registered handler are dropped without notice.
		if (handlersManager.hasHandlerFor(event)) {
			handlersManager.updateEvent(event);
		}
	}
	
	public void displayNoDataFound(final String accountId, final String cause) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				view.showNoDataFound(accountId, cause);
			}
		};
		SwingTools.invokeLater( r );		
	}

	public void refreshDataViews(final String accId, final List<PositionData> positions) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				view.showDataForPosition(accId, positions);
			}
		};
		SwingTools.invokeLater( r );
	}

	public void refreshDataViews(final IProduct prod, final List<Quote> history, final String msg) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				view.showContractOperationsData(prod,history,msg);
			}
		};
		SwingTools.invokeLater(r);
	}

	/**
	 * Synchronized, so responses arriving on different threads are stored and merged one at a
	 * time. For a query with requests A and B: A's reply of 3 quotes is shown alone and the query
	 * is kept. B's reply of 2 quotes then makes the view show all 5 sorted quotes and clears the
	 * query.
	 */
	public synchronized void refreshDataViewsForTrades(final List<Quote> history, final String msg, final String rqID) {

		// The query is captured once so that the EDT task checks the same query whose response was
		// just stored. It is cleared only while still current, as startNewQuery may replace it.
		final Query query = currentQuery;

		query.addResponse(history, rqID);

		// Merges the responses received so far into one list, so each view update shows the whole
		// result gathered up to now rather than only this reply.
		final List<Quote> allQuotes = mixQuotes(query);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				view.showAccountDetails(allQuotes, msg, rqID);
				// Runs on the Swing thread after the view has been updated, so the query is
				// dropped only once its last reply has been displayed.
				if (query.isReplied() && currentQuery == query) {
					cleanQuery();
				}
			}
		};
		SwingTools.invokeLater(r);		
	}


	private void cleanQuery() {
		log.info("cleanQuery()");
		currentQuery = null;
	}


	/**
	 * Concatenates every non-null response of the query, each taken as a List of Quote, and sorts
	 * the result with Quote.compare. Requests that have not replied yet are skipped.
	 */
	private List<Quote> mixQuotes(Query query) {
		List<Quote> all = new LinkedList<Quote>();
		for (Request request : query.getRequests().values()) {
			@SuppressWarnings("unchecked")
			List<Quote> response = (List<Quote>) request.getResponse();
			if (response != null) {
				all.addAll(response);
			}
		}
		Comparator<Quote> quoteComparator = new Comparator<Quote>() {
			@Override
			public int compare(Quote o1, Quote o2) {
				return Quote.compare(o1,o2);
			}
		};
		Collections.sort(all,quoteComparator);

		return all;
	}


	/**
	 * Looks the order up in OrderManager by client order id. A ServiceException is rethrown as an
	 * ApplicationException carrying only its message, while NoSuchOrderException passes through.
	 */
	public TradeOrder getTradeOrderByID(String clientOrderId) throws ApplicationException, NoSuchOrderException {
		try {
			OrderService orderService = ServiceManager.getInstance().getService(OrderManager.class);
			return orderService.getOrderByClOrdId(clientOrderId);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}
	
	/**
	 * Asks PerspectiveManager, used as a FocusService, for the product selected in the perspective
	 * that owns this view.
	 */
	public String getSelectedProductID() throws ApplicationException, ProductNotSelectedException {
		try {
			FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
			 return focusService.getSelectedProductID(focusService.getOwner(getView()));
		} catch (ProductNotSelectedException e) {
			throw e;
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * Starts a contract-details query and marks trade history as awaited before the request goes
	 * out, so a quick reply already finds waitingForHD set.
	 */
	public void getTradesHistoryForSelectedProduct(String rId, String selectedProduct) {
		try {
			startNewQuery(QueryType.QUERY_CONTRACT_DETAILS);
			waitingForHD = true;
			QueryService qSrv = ServiceManager.getInstance()
					.getService(QueryManager.class);
			qSrv.sendRequestForTradesFor(selectedProduct, rId);
            // The awaiting-results status is published only after the request has been sent
            // without an exception.
            InternalEventService.getInstance().publish(new StatusMessageEvent(Lang.instance().getLocalString(I18N.UserQueriesView_awaitingResults)));
		} catch (UnAvailableServiceException e){
			// The request was not sent, so no history reply is expected and the flag is cleared.
			waitingForHD = false;
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error("", e);
		} catch (ServiceException e) {
			waitingForHD = false;
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error("", e);
		}
	}
	
	public Account getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * Replacing currentQuery makes isForCurrentQuery reject any reply still pending for the
	 * previous query. The view is cleared later, on the Swing thread.
	 */
	private void startNewQuery(QueryType type) {
		currentQuery = new Query(type);
		SwingTools.invokeLater( () -> view.cleanView() );
	}



	/**
	 * Requests the selected account's trades from every chosen market, and registers one request
	 * id per market in a new query before sending anything.
	 */
	public void getTradesByAccount(OperationType opType) {
		try {

			selectedAccount = view.getSelectedAccount();
			// The service is fetched before startNewQuery, so if it cannot be obtained the
			// previous query stays current.
			QueryService qSrv = ServiceManager.getInstance().getService(QueryManager.class);
			startNewQuery(QueryType.QUERY_ACCOUNT_DETAILS);

			List<Segment> segmentsToRequest;
			// A configured list holding only the ALL_SEGMENTS entry means every segment. For
			// example, configured [ALL] expands to getAllSegments(), while configured [X, Y] is
			// used as it stands.
			if (view.getFilterData().getConfiguredSegments().size()==1 && view.getFilterData().getConfiguredSegments().get(0).getId().equals(Segment.ALL_SEGMENTS.getId())) {
				segmentsToRequest = view.getFilterData().getAllSegments();
			} else {
				segmentsToRequest = view.getFilterData().getConfiguredSegments();
			}

			// The first internal segment yields a single request under the exchange id from
			// OasisRegistry. Every other segment, including any later internal one, gets its own
			// request only when view.isExternalSegmentActive accepts it.
			boolean sentInternalSegment = false;
			for (Segment segment: segmentsToRequest) {
				if (segment.isInternal() && !sentInternalSegment ) {
					String rId = TradeReportRequestIdUtil.getInstance().getIdForTradesByAccount();
					currentQuery.addRequest(OasisRegistry.instance().exchangeId(), rId );
					sentInternalSegment = true;
				} else {
					if (view.isExternalSegmentActive(segment)) {
						String rId = TradeReportRequestIdUtil.getInstance().getIdForTradesByAccount();
						currentQuery.addRequest(segment.getId(), rId );
					}						
				}
			}
			
			// With no market to ask, only the query-executed status is shown. The empty query
			// stays current and counts as replied.
			if (currentQuery.getRequests().isEmpty()) {
				messageQueryExecuted();
				return;
			}

			// Requests are sent only after all of them have been registered, so a reply that comes
			// back at once already finds its id in the query.
			for (Request request : currentQuery.getRequests().values()) {
				qSrv.sendRequestForTradesByAccount(selectedAccount.getID(), request.getId(), request.getMarket(), opType);
			}
		} catch (UnAvailableServiceException e){
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error("", e);
		} catch (ServiceException e) {
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));			
			log.error("", e);
		}
	}
	
	/**
	 * Same flow as getTradesByAccount, but the query is made for the current user's name and ids
	 * come from getIdForTradesByUser.
	 */
	public void getTradesByUser(OperationType opType) {
		try {
			// No single account applies to a by-user query, so the selected account is cleared.
			this.selectedAccount = null; 
			UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			String userName = userSrv.getCurrentUser().getName();
			QueryService qSrv = ServiceManager.getInstance().getService(QueryManager.class);
			startNewQuery(QueryType.QUERY_ACCOUNT_DETAILS_TRADES_BY_USER);

			List<Segment> segmentsToRequest;
			if (view.getFilterData().getConfiguredSegments().size()==1 && view.getFilterData().getConfiguredSegments().get(0).getId().equals(Segment.ALL_SEGMENTS.getId())) {
				segmentsToRequest = view.getFilterData().getAllSegments();
			} else {
				segmentsToRequest = view.getFilterData().getConfiguredSegments();
			}
			boolean sentInternalSegment = false;
			for (Segment segment: segmentsToRequest) {
				if (segment.isInternal() && !sentInternalSegment ) {
					String rId = TradeReportRequestIdUtil.getInstance().getIdForTradesByUser();
					currentQuery.addRequest(OasisRegistry.instance().exchangeId(), rId );
					sentInternalSegment = true;
				} else {
					if (view.isExternalSegmentActive(segment)) {
						String rId = TradeReportRequestIdUtil.getInstance().getIdForTradesByUser();
						currentQuery.addRequest(segment.getId(), rId );
					}						
				}
			}
			
			if (currentQuery.getRequests().isEmpty()) {
				messageQueryExecuted();
				return;
			}

			for (Request request : currentQuery.getRequests().values()) {
				qSrv.sendRequestForTradesByUser(userName, request.getId(), request.getMarket(), opType);
			}
		} catch (UnAvailableServiceException e){
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error(e);
		} catch (ServiceException e) {
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));			
			log.error(e);
		}
	}

	/**
	 * The parameter shadows the field: the account is passed straight to the position request and
	 * selectedAccount is left unchanged.
	 */
	public void getPositionForSelectedAccount(Account selectedAccount) {
		try {
			// Set before the request goes out, so the position reply handler can see that a reply
			// is expected.
			waitingForPos = true;
            // Unlike the trade-history path, the awaiting-results status is published before the
            // request is sent.
            InternalEventService.getInstance().publish(new StatusMessageEvent(Lang.instance().getLocalString(I18N.UserQueriesView_awaitingResults)));			
			QueryService qSrv = ServiceManager.getInstance().getService(QueryManager.class);
			qSrv.sendPositionRequestFor(selectedAccount); 
		} catch (UnAvailableServiceException e) {
			waitingForPos = false;
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error("", e);
		} catch (IllegalStateException e) {
			// The request could not be sent, so no reply is awaited.
			waitingForPos = false;
			InternalEventService.getInstance().publish(new BaseExceptionEvent(e));
			log.error("", e);
		}
	}

	public boolean hasDependingServicesActives() {
		//Only required the Query Service is Available
		return ServiceManager.getInstance().isReady(QueryManager.class);
	}

	/**
	 * Returns a new CriteriaProductGroup on each call, after SwingTools.checkEDT is called with
	 * this class's log.
	 */
	public CriteriaProductGroup getCriteria() {
		SwingTools.checkEDT(log);
		return new  CriteriaProductGroup();
	}
}
