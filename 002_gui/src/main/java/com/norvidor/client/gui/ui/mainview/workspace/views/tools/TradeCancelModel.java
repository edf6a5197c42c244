/*
 * Backs the trade-cancel dialog by querying trades by account or user, routing replies and cancel
 * events to handlers, and keeping one countdown timer per cancellable trade. The constructor
 * registers the handlers before subscribing, so an event that arrives already has a handler to
 * reach through inform. Each query gets a fresh request id, which is pushed into the single
 * TradeResponseHandler before the request is sent, so only the latest reply fills the table.
 * Timers are created by updateTimers and removed by cleanTimer, which sendCancelRequest calls
 * before the cancel goes out.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.events.internal.TradesByAccountResponseForQuerysEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.view.TradeCancelAlarmClockListener;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.services.operations.interfaces.OperationsService;
import com.norvidor.client.services.operations.manager.OperationsManager;
import com.norvidor.client.services.queries.interfaces.QueryService;
import com.norvidor.client.services.queries.manager.QueryManager;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.AlarmClock;
import com.norvidor.client.util.Pair;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeCancelModel extends DefaultModel<View<?,?>> {
	private static final Log log = LogFactory.getLog(TradeCancelModel.class) ;
	private TradeCancelDialog view ;
	private EventService eventService ;
	private InternalEventService internalEventService ;
	private HandlersManagerClient handlersManager = new HandlersManagerClient() ;
	private TradeResponseHandler tradeResponseHandler ;
	private DisableHandler disableHandler ;
	/**
	 * Alarm clocks keyed by trade id; keeping at most one per trade lets cleanTimer stop the right
	 * clock.
	 */
	private Map<String, AlarmClock> timers = new HashMap<>();
	/**
	 * Monitor that TradeResponseHandler holds while it clears and refills the dialog table;
	 * getLock exposes it.
	 */
	private Object lock = new Object() ;

	public TradeCancelModel(TradeCancelDialog view) {
		this.view = view ;
		eventService = EventService.getInstance() ;
		internalEventService = InternalEventService.getInstance() ;
		initHandlers();
		subscribeManagersEvents() ;
	}

	@Override
	public void initHandlers() {
		// One DisableHandler takes all four cancel events; the handler for
		// TradesByAccountResponseForQuerysEvent is added lazily in addTradeResponseHandler.
		disableHandler = new DisableHandler(this) ;
		handlersManager.addHandlerFor(disableHandler, TradeCancelTimeoutEvent.class) ;
		handlersManager.addHandlerFor(disableHandler, TradeCancelAnsweredEvent.class);		
		handlersManager.addHandlerFor(disableHandler, TradeCancelConfirmationRequestEvent.class);
		handlersManager.addHandlerFor(disableHandler, TradeCancelConfirmationEvent.class);		
	}
	
	private void subscribeManagersEvents() {
		try {
			eventService.subscribe(TradesByAccountResponseForQuerysEvent.class, this);
			eventService.subscribe(TradeCancelAnsweredEvent.class, this) ;
			eventService.subscribe(TradeCancelTimeoutEvent.class, this);
			eventService.subscribe(TradeCancelConfirmationRequestEvent.class, this);
			internalEventService.subscribe(TradeCancelConfirmationEvent.class, this);		
		} catch (InvalidEventTypeException e) {
			log.error(e,e) ;
		}
	}

	@Override
	public void askForInitialData() {
		askForData(OperationType.ALL, null) ;
	}
	
	public void askForData(OperationType opType, Account account) {
		// The handler's id is set before the request goes out, so a reply that comes back quickly
		// is not dropped as stale.
		String requestId = getNextRequestId() ;
		addTradeResponseHandler(requestId);
		try {
			// An account with a non-empty id narrows the query to that account; a null account, as
			// from askForInitialData, or an empty id queries all trades of the current user.
			if (account != null && !"".equals(account.getAccountID()))  
				this.getQueryService().sendRequestForTradesByAccount(account.getAccountID(), requestId, OasisRegistry.instance().exchangeId(), opType );
			else {
				this.getQueryService().sendRequestForTradesByUser(getUserService().getCurrentUser().getName(), requestId, OasisRegistry.instance().exchangeId(), opType);
			}
		} catch (ServiceException e) {			
			log.error(e,e) ;
		}
	}
	
	public String getNextRequestId() {
		return TradeReportRequestIdUtil.getInstance().getIdForOperations() ;				
	}
	
	private void addTradeResponseHandler(String requestId) {
		// One handler instance is reused for every query; changing only its request id makes
		// replies to earlier queries fail its id check.
		if (tradeResponseHandler == null) {
			tradeResponseHandler = new TradeResponseHandler(requestId, this) ;
			handlersManager.addHandlerFor(tradeResponseHandler, TradesByAccountResponseForQuerysEvent.class) ;
		} else {
			tradeResponseHandler.setRequestId(requestId);
		}		
	}
	
	public TradeCancelDialog getView() {
		return view ;
	}
	
	private QueryService getQueryService() {
		QueryService queryService = null ;
		try {
			// Returns null after logging when the service manager throws
			// UnAvailableServiceException; the two getters below behave the same way.
			queryService = ServiceManager.getInstance().getService(QueryManager.class) ;
		} catch (UnAvailableServiceException e) {
			log.error(e, e);
		}
		return queryService ;
	}
	
	private OperationsService getOperationsService() {
		OperationsService operationsService = null;
		try {
			operationsService = ServiceManager.getInstance().getService(OperationsManager.class);
		} catch (UnAvailableServiceException e) {
			log.error("",e) ;
		}
		return operationsService ;
	}	
	
	private UserService getUserService() {
		UserService userService = null ;
		try {
			userService = ServiceManager.getInstance().getService(UserAccountsManager.class) ;
		} catch (UnAvailableServiceException e) {
			log.error("",e) ;
		}
		return userService ;
	}

	@Override
	public void inform(GenericEvent event) {
		super.inform(event) ;
		// Events are forwarded to handlers only while a view exists and a handler is registered
		// for the event's type.
		if (getView() != null && handlersManager.hasHandlerFor(event))
			handlersManager.updateEvent(event) ;
	}
	
	public void sendCancelRequest(Pair<AvailableTrade> tradeLegs, boolean forced) {
		try {
			// The timer is stopped first, keyed by the first leg's trade id, so its alarm no
			// longer fires for a trade whose cancel is being sent.
			cleanTimer(tradeLegs.first().getTradeId());
			getOperationsService().sendCancelRequest(tradeLegs, forced) ;
		} catch (ServiceException e) {
			log.error(e,e) ;
		}
	}

	public Object getLock() {
		return lock;
	}

	public void updateTimers(Set<AvailableTrade> trades) {
		
		int tradeCancelTimeoutRequest = TradeCancelHelper.getTradeCancelTimeoutRequest();		
		for (AvailableTrade trade : trades) {
			// A timer starts only for a trade with an empty status, no running timer, and an age
			// below the request timeout, so the remaining time is above zero when checked.
			if ( "".equals(trade.getStatus()) && !timers.containsKey(trade.getTradeId()) &&
				 TimeUtils.dateDiffFromNowInSeconds(trade.getDate()) < tradeCancelTimeoutRequest) {
				// The delay is the remaining time times 1000: with a timeout of 30 and a trade
				// aged 12, the AlarmClock gets 1000 * (30 - 12) = 18000.
				timers.put(trade.getTradeId(), new AlarmClock(
						new TradeCancelAlarmClockListener(this, trade.getTradeId()),
						1000 * (tradeCancelTimeoutRequest - TimeUtils.dateDiffFromNowInSeconds(trade.getDate()))));
			}
		}
	}
	
	public void cleanTimer(String tradeId)
	{
		// A trade id without a timer is ignored, so cleaning the same trade twice does nothing the
		// second time.
		AlarmClock clock = timers.get(tradeId);
		if (clock != null)
		{
			clock.stop();
			timers.remove(tradeId);
		}
	}
}
