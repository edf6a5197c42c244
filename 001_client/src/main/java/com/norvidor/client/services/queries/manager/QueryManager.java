/*
 * Implements QueryService by sending request events through the EventDispatcher singleton and
 * routing the matching responses to three handlers. start creates and registers the handlers,
 * subscribes this service to their response types, then reports the service ready. stop reports it
 * stopped, unsubscribes and removes the same handler instances. Trade-history, trades-by-account
 * and position-report responses therefore reach their handlers only between start and stop.
 */
package com.norvidor.client.services.queries.manager;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.PositionRequestSubscriptionEvent;
import com.norvidor.client.events.external.ProductTradeHistoryRequestEvent;
import com.norvidor.client.events.external.TradesByAccountRequestEvent;
import com.norvidor.client.events.external.TradesByUserRequestEvent;
import com.norvidor.client.events.internal.PositionReportResponseEvent;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.events.internal.TradesByAccountResponseForQuerysEvent;
import com.norvidor.client.services.queries.handlers.PositionReportHandler;
import com.norvidor.client.services.queries.handlers.TradeHistoryHandler;
import com.norvidor.client.services.queries.handlers.TradesByAccountHandler;
import com.norvidor.client.services.queries.interfaces.QueryService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.PositionSubscribeRequestIdUtil;

public class QueryManager extends DefaultServiceImpl implements QueryService {

	private TradeHistoryHandler tradeHistoryHandler;
	private PositionReportHandler positionReportHandler;
	private TradesByAccountHandler tradesByAccountHandler;

	/**
	 * An InvalidEventTypeException from any subscription is wrapped in ServiceException, and
	 * subscriptions made before the failure stay in place.
	 */
	public void subscribeEvents() throws ServiceException {
		try {

			eventService.subscribe(ProductTradeHistoryResponseEvent.class, this);
			eventService.subscribe(TradesByAccountResponseForQuerysEvent.class, this);
			eventService.subscribe(PositionReportResponseEvent.class, this);

		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}

	public void unsubscribeEvents() throws ServiceException {

		try {
			eventService.unsubscribe(ProductTradeHistoryResponseEvent.class, this);
			eventService.unsubscribe(TradesByAccountResponseForQuerysEvent.class, this);
			eventService.unsubscribe(PositionReportResponseEvent.class, this);

		} catch (InvalidEventTypeException e) {

			throw new ServiceException(e);
		}

	}

	/**
	 * Each handler is registered for exactly one response type; the fields keep the instances so
	 * clearHandlers can remove those same objects.
	 */
	protected void initHandlers() {

		tradeHistoryHandler = new TradeHistoryHandler(this);
		handlersManagers.addHandlerFor(tradeHistoryHandler,ProductTradeHistoryResponseEvent.class);

		tradesByAccountHandler = new TradesByAccountHandler();
		handlersManagers.addHandlerFor(tradesByAccountHandler, TradesByAccountResponseForQuerysEvent.class);

		positionReportHandler = new PositionReportHandler();
		handlersManagers.addHandlerFor(positionReportHandler,PositionReportResponseEvent.class);

	}

	protected void clearHandlers() {
		handlersManagers.removeThisHandler(tradeHistoryHandler);
		handlersManagers.removeThisHandler(positionReportHandler);
		handlersManagers.removeThisHandler(tradesByAccountHandler);
	}

	@Override
	public void start() throws ServiceException {

		// Handlers exist before subscription, and an exception from subscribeEvents leaves
		// serviceReady uncalled.
		this.initHandlers();
		this.subscribeEvents();
		this.serviceReady();
	}

	@Override
	public void stop() throws ServiceException {

		// Stop reverses start: the service is reported stopped first, then unsubscribed, then its
		// handlers are removed.
		this.serviceStopped();
		this.unsubscribeEvents();
		this.clearHandlers();
	}

	@Override
	public void sendRequestForTradesFor(String selectedProduct, String rId) throws ServiceException {
		try {
			// The request id goes first and the product second; TradeHistoryHandler reads a
			// request id back from the response event.
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(new ProductTradeHistoryRequestEvent(rId, selectedProduct));

		} catch (ConnectionException e) {

			e.printStackTrace();
			throw new ServiceException(e);
		}
	}

	@Override
	public void sendRequestForTradesByAccount(String accountID, String rID, String prodCode, OperationType opType) throws ServiceException {
		try {

			// The account id is resolved to an Account before sending, so the request carries the
			// Account object rather than the id string.
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			Account acc = accountService.getAccountByID(accountID);

			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(new TradesByAccountRequestEvent(rID, acc, opType, prodCode));

		} catch (ConnectionException e) {
			//TODO handle exception
			throw new ServiceException(e);
		}
	}

	@Override
	public void sendRequestForTradesByUser(String userID, String rID, String prodCode, OperationType opType) throws ServiceException {
		try {

			// Unlike the by-account request, the user id is sent as a plain string with no lookup.
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(new TradesByUserRequestEvent(rID, userID, opType, prodCode));

		} catch (ConnectionException e) {
			//TODO handle exception
			throw new ServiceException(e);
		}
	}

	@Override
	public void sendPositionRequestFor(Account account) {
		try {

			// Each call takes a request id from PositionSubscribeRequestIdUtil; the '0' and "*"
			// arguments never change, and a null account throws NullPointerException before the
			// event is sent.
			String reqId = PositionSubscribeRequestIdUtil.getInstance().getIdForQueryDB();
			SingletonRegistry.getSingleton(EventDispatcher.class)
			.sendEvent(new PositionRequestSubscriptionEvent(reqId, '0',"*", account.getID()));

		} catch (ConnectionException e) {
			// A ConnectionException is printed and rethrown unchecked, since the interface
			// method declares no checked exception.
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
}
