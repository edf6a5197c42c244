/*
 * Keeps the client's book of trade orders and turns requests to place, replace and cancel orders
 * into events sent through the event dispatcher. It also registers the handlers and subscriptions
 * that feed server responses back into the same OrderStore. New orders follow one path: they are
 * stamped with the logged user and a cancel-on-disconnect flag, announced internally as
 * unconfirmed, stored, and then either dispatched or held by the inner OrderSender until their
 * on-demand account is confirmed. Client order ids come from getSecureOrdID, which mixes clock
 * bits, per-user data and random bits. start must run before orders flow, since it sets up
 * handlers, subscriptions and the cleanup limit; stop reverses it and empties the store.
 */
package com.norvidor.client.services.orders.manager;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.MarketLimitOrder;
import com.norvidor.client.arch.common.order.MarketOrder;
import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.StopLimitOrder;
import com.norvidor.client.arch.common.order.StopMarketOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ExcelOrderRejectedException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AddOrderEvent;
import com.norvidor.client.events.external.AllOrdersReceivedEvent;
import com.norvidor.client.events.external.BlockTradeRqtEvent;
import com.norvidor.client.events.external.CancelReplaceOrderEvent;
import com.norvidor.client.events.external.ExcelExceptionEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.events.external.MassiveAddOrderEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.NotAllOrdersReceivedEvent;
import com.norvidor.client.events.external.OrderUpdateEvent;
import com.norvidor.client.events.external.OrdersByUserEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.internal.AddOrderResponseEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.CleanUpOrderEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.events.internal.OrderByUserResponseEvent;
import com.norvidor.client.events.internal.OutOrderResponseEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.events.internal.SuspendedOrderResponseEvent;
import com.norvidor.client.events.internal.UnconfirmedOrderEvent;
import com.norvidor.client.events.internal.UserAccountConfirmedEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.preferences.OrdersConfigurationProvider;
import com.norvidor.client.services.orders.handlers.AccountUnavailableHandler;
import com.norvidor.client.services.orders.handlers.AllOrdersReceivedHandler;
import com.norvidor.client.services.orders.handlers.NotAllOrdersReceivedHandler;
import com.norvidor.client.services.orders.handlers.OrderExceptionsHandler;
import com.norvidor.client.services.orders.handlers.OrderFilledHandler;
import com.norvidor.client.services.orders.handlers.OrderUpdatedHandler;
import com.norvidor.client.services.orders.handlers.OrdersRequestHandler;
import com.norvidor.client.services.orders.helpers.OrderStore;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.useraccounts.events.AccountRemovedEvent;
import com.norvidor.client.services.useraccounts.handlers.UserAccountConfirmedHandler;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.SegmentStatusHelper;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.UserAvailableFunctions;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds on DefaultServiceImpl, which supplies the handlersManagers and eventService used below;
 * as an Observer, its update callback reruns the same cleanup check that insertions trigger.
 */
public class OrderManager extends DefaultServiceImpl implements OrderService, Observer {
	private final static Log log = LogFactory.getLog(OrderManager.class);

	/**
	 * Carries outgoing events to the connection; sendEvent converts its ConnectionException into
	 * ApplicationException.
	 */
	private final EventDispatcher evtDispatcher;
	private final OrderStore ordStore;
	/**
	 * Caches, per user name, the 8 hex characters that getMidData derives, so the middle part of a
	 * user's ids stays the same for this manager; entries are not removed anywhere in this class.
	 */
	private final Hashtable<String, String> midDataByUser;
	/**
	 * Several outgoing requests are published on this bus before they are dispatched, and three
	 * subscriptions below come from it instead of the external event service.
	 */
	private final InternalEventService internalEventService;

	/**
	 * These handlers are created in initHandlers and removed by the same references in
	 * clearHandlers; they stay null until start runs.
	 */
	private OrderUpdatedHandler orderUpdatedHandler = null;
	private OrderFilledHandler orderFilledHandler = null;
	private OrderExceptionsHandler orderExceptionsHandler = null;
	private OrdersRequestHandler ordersRequestHandler = null;
	private AllOrdersReceivedHandler allOrdersReceivedHandler = null;
	private NotAllOrdersReceivedHandler notAllOrdersReceivedHandler = null;
	private AccountUnavailableHandler accountUnavailableHdler = null;
	private UserAccountConfirmedHandler accountConfirmedHandler = null;
	/**
	 * Maps each replacement order's client id (key) to the client id it replaced (value), so the
	 * inverse view leads from an old id to its replacement. Because the map is bidirectional,
	 * putting a second key with the same old id drops the earlier pair, leaving at most one
	 * replacement per old id.
	 */
	private BidiMap replacedRelatedClOrdIDs = null;
	/**
	 * Holds the cleanup threshold from preferences, or 1000 when reading them fails. It serves
	 * both as the insertion count that triggers a check and as the store size at which finished
	 * orders are removed; it is 0 until loadPreferences runs.
	 */
	private int maxQtyOutOrders;

	/**
	 * Holds back orders whose account needs confirmation; sendOutEvent decides which orders go
	 * here.
	 */
	private OrderSender orderSender = new OrderSender();

	private OrdersConfigurationProvider ordersConfigurationProvider = SingletonRegistry.getSingleton(OrdersConfigurationProvider.class);
	/**
	 * Counts putOrder calls since checkForCleanup last reset it; it measures insertions, not the
	 * size of the store.
	 */
	private volatile int insertionsSinceLastCleanup = 0;
	/**
	 * Gives each thread its own SecureRandom, which supplies the random tail of generated order
	 * ids, so threads generating ids do not share one instance.
	 */
	private ThreadLocal<SecureRandom> secureRandom = new ThreadLocal<SecureRandom>() {
		@Override
		protected SecureRandom initialValue() {
			return new SecureRandom();
		}
	};
	/**
	 * Resolved once at construction, so the status text uses the language that is active when the
	 * manager is created.
	 */
	private final String STATUS_MESSAGE_EVENT_TEXT = Lang.instance().getLocalString(I18N.OrderManager_statusMessageText);

	/**
	 * Releases orders for on-demand accounts only after the account is confirmed: addOrder queues
	 * a task that blocks on a per-account latch, and confirmAccount opens that latch. The methods
	 * that touch the latch map are synchronized on this instance because the map is a plain
	 * HashMap.
	 */
	private class OrderSender {

		/**
		 * Holds one latch per account name, each with count 1. Once opened, a latch stays open, so
		 * later orders for a confirmed account pass straight through; entries survive
		 * discardPendingSends.
		 */
		private Map<String, CountDownLatch> latches = new HashMap<String, CountDownLatch>();
		/**
		 * Threads are created as needed, so a task waiting on an unconfirmed account does not hold
		 * back tasks for other accounts.
		 */
		private Executor orderSenderExecutor = Executors.newCachedThreadPool();

		/**
		 * Creates the latch lazily, so confirmAccount may run before any order exists for the
		 * account, and addOrder will then find the latch already open. It is called only from
		 * synchronized methods.
		 */
		private CountDownLatch getLatch(String account) {
			CountDownLatch latch = latches.get(account);
			if (latch == null) {
				latch = new CountDownLatch(1);
				latches.put(account, latch);
			}
			return latch;
		}

		/**
		 * Runs on a pool thread after the latch opens. A dispatch failure is only logged, so the
		 * order stays in the store without having reached the connection.
		 */
		private void sendNow(TradeOrder order) {
			try {
				log.info("sendNow() " + order.getClientOrderID());
				sendEvent(new AddOrderEvent(order, null, order.getAccount().getUser()));
			} catch (ApplicationException e) {
				log.error("", e);
			}
		}

		/**
		 * Returns at once, and the order goes out later on a pool thread. Example: two orders for
		 * account X queued before confirmation both wait on the same latch, and both are sent when
		 * confirmAccount("X") runs, in whatever order their threads resume.
		 */
		public synchronized void addOrder(final TradeOrder order) {
			log.info("addOrder() " + order.getClientOrderID());
			final CountDownLatch latch = getLatch(order.getAccount().getName());
			Runnable runner = new Runnable() {
				@Override
				public void run() {
					try {
						latch.await();
						sendNow(order);
					} catch (InterruptedException e) {
						log.error("", e);
					}
				}
			};
			orderSenderExecutor.execute(runner);
		}

		/**
		 * The string must match the account name that addOrder keys on; otherwise a different
		 * latch is opened and the queued orders keep waiting.
		 */
		public synchronized void confirmAccount(String account) {
			log.info("confirmAccount() " + account);
			CountDownLatch latch = getLatch(account);
			latch.countDown();
		}

		/**
		 * shutdownNow interrupts the waiting tasks, so their await throws InterruptedException,
		 * which is logged, and those orders are not sent. A fresh pool replaces the old one so the
		 * sender can be used again.
		 */
		private synchronized void discardPendingSends() {
			((ExecutorService) orderSenderExecutor).shutdownNow();
			orderSenderExecutor = Executors.newCachedThreadPool();
		}
	}

	/**
	 * The provider field is initialised before this body runs, so it can be handed this instance
	 * at the end; the store and the replace map start empty.
	 */
	public OrderManager() {
		super();
		this.evtDispatcher = SingletonRegistry.getSingleton(EventDispatcher.class);
		this.internalEventService = InternalEventService.getInstance();
		this.ordStore = new OrderStore();
		this.midDataByUser = new Hashtable<String, String>();
		this.replacedRelatedClOrdIDs = new DualHashBidiMap();
		ordersConfigurationProvider.setOrderManager(this);
	}

	/**
	 * Reads the cleanup limit, passes it to the store and runs an immediate check; with the
	 * counter at zero and a positive limit, that check returns without cleaning.
	 */
	public void loadPreferences() {
		try {
			maxQtyOutOrders = ordersConfigurationProvider.getMaxOutOrdersQuantity();
		} catch (ConfigurationException e) {
			log.error("", e);
			maxQtyOutOrders = 1000;
		}
		getOrdStore().setMaxQtyOutOrders(maxQtyOutOrders);
		checkForCleanup();
	}

	/**
	 * Registers one handler per event class, and orderUpdatedHandler serves six of them: add, out,
	 * suspended, block-trade confirmation, massive out and generic updates. It must stay paired
	 * with clearHandlers, which removes the handlers by these same references.
	 */
	protected void initHandlers() {
		this.orderUpdatedHandler = new OrderUpdatedHandler(this);
		this.orderFilledHandler = new OrderFilledHandler(this);
		this.orderExceptionsHandler = new OrderExceptionsHandler(this);
		this.ordersRequestHandler = new OrdersRequestHandler(this);
		this.notAllOrdersReceivedHandler = new NotAllOrdersReceivedHandler(this);
		this.allOrdersReceivedHandler = new AllOrdersReceivedHandler(this);
		this.accountUnavailableHdler = new AccountUnavailableHandler(this);
		this.accountConfirmedHandler = new UserAccountConfirmedHandler(this);

		handlersManagers.addHandlerFor(this.orderUpdatedHandler, AddOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderUpdatedHandler, OutOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderUpdatedHandler, SuspendedOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderUpdatedHandler, BTOrderConfirmedResponseEvent.class);
		handlersManagers.addHandlerFor(this.orderFilledHandler, FillEvent.class);
		handlersManagers.addHandlerFor(this.orderExceptionsHandler, ExceptionEvent.class);
		handlersManagers.addHandlerFor(this.ordersRequestHandler, OrderByUserResponseEvent.class);
		handlersManagers.addHandlerFor(orderUpdatedHandler, MassiveOutOrderEvent.class);
		handlersManagers.addHandlerFor(orderUpdatedHandler, OrderUpdateEvent.class);
		handlersManagers.addHandlerFor(this.allOrdersReceivedHandler, AllOrdersReceivedEvent.class);
		handlersManagers.addHandlerFor(this.notAllOrdersReceivedHandler, NotAllOrdersReceivedEvent.class);
		handlersManagers.addHandlerFor(this.accountUnavailableHdler, AccountRemovedEvent.class);
		handlersManagers.addHandlerFor(this.accountConfirmedHandler, UserAccountConfirmedEvent.class);
	}

	protected void clearHandlers() {
		handlersManagers.removeThisHandler(this.orderUpdatedHandler);
		handlersManagers.removeThisHandler(this.orderFilledHandler);
		handlersManagers.removeThisHandler(this.orderExceptionsHandler);
		handlersManagers.removeThisHandler(this.ordersRequestHandler);
		handlersManagers.removeThisHandler(this.allOrdersReceivedHandler);
		handlersManagers.removeThisHandler(this.notAllOrdersReceivedHandler);
		handlersManagers.removeThisHandler(this.accountUnavailableHdler);
		handlersManagers.removeThisHandler(this.accountConfirmedHandler);
	}

	/**
	 * Subscribes this service to the event classes the handlers cover. AccountRemovedEvent and the
	 * two all/not-all orders received events come from the internal bus; the rest come from the
	 * external event service. If one subscription fails, the ones made before it stay in place and
	 * the failure surfaces as ServiceException.
	 */
	public void subscribeEvents() throws ServiceException {
		try {
			eventService.subscribe(FillEvent.class, this);
			eventService.subscribe(AddOrderResponseEvent.class, this);
			eventService.subscribe(OutOrderResponseEvent.class, this);
			eventService.subscribe(SuspendedOrderResponseEvent.class, this);
			eventService.subscribe(ExceptionEvent.class, this);
			eventService.subscribe(OrderByUserResponseEvent.class, this);
			eventService.subscribe(OrderUpdateEvent.class, this);
			eventService.subscribe(MassiveOutOrderEvent.class, this);
			eventService.subscribe(BTOrderConfirmedResponseEvent.class, this);
			internalEventService.subscribe(AccountRemovedEvent.class, this);
			eventService.subscribe(UserAccountConfirmedEvent.class, this);
			internalEventService.subscribe(AllOrdersReceivedEvent.class, this);
			internalEventService.subscribe(NotAllOrdersReceivedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Mirrors subscribeEvents call for call, using the same bus for each event class.
	 */
	public void unsubscribeEvents() throws ServiceException {
		try {
			eventService.unsubscribe(FillEvent.class, this);
			eventService.unsubscribe(AddOrderResponseEvent.class, this);
			eventService.unsubscribe(OutOrderResponseEvent.class, this);
			eventService.unsubscribe(SuspendedOrderResponseEvent.class, this);
			eventService.unsubscribe(ExceptionEvent.class, this);
			eventService.unsubscribe(OrderByUserResponseEvent.class, this);
			eventService.unsubscribe(OrderUpdateEvent.class, this);
			eventService.unsubscribe(MassiveOutOrderEvent.class, this);
			eventService.unsubscribe(BTOrderConfirmedResponseEvent.class, this);
			internalEventService.unsubscribe(AccountRemovedEvent.class, this);
			eventService.unsubscribe(UserAccountConfirmedEvent.class, this);
			internalEventService.unsubscribe(AllOrdersReceivedEvent.class, this);
			internalEventService.unsubscribe(NotAllOrdersReceivedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Removes stored orders whose status class is exactly one of the given classes; because the
	 * match uses getClass equality, subclasses of a listed status do not match. One
	 * CleanUpOrderEvent is published afterwards, even when nothing was removed.
	 */
	@Override
	public void cleanOrdersByStatus(List<Class> statuses) {
		Collection<TradeOrder> orders = getAllOrders();

		Iterator<TradeOrder> it = orders.iterator();
		while (it.hasNext()) {
			TradeOrder order = it.next();
			Status orderStatus = order.getStatus();
			if (statuses.contains(orderStatus.getClass())) {
				getOrdStore().removeOrder(order);
			}
		}
		internalEventService.publish(new CleanUpOrderEvent());
	}

	/**
	 * Targets the fixed trio of Out, Rejected and Replaced. It matches Out and Replaced by
	 * identity with their shared instances and Rejected by instanceof, and it iterates while
	 * holding the collection's monitor.
	 */
	@Override
	public void cleanReplacedRejectedAndOutOrders() {
		Collection<TradeOrder> orders = getAllOrders();
		synchronized (orders) {
			Iterator<TradeOrder> it = orders.iterator();
			while (it.hasNext()) {
				TradeOrder order = it.next();
				Status orderStatus = order.getStatus();
				if (orderStatus == com.norvidor.client.arch.common.order.status.Out.getInstance() ||
					orderStatus instanceof Rejected ||
					orderStatus == Replaced.getInstance()) {
					getOrdStore().removeOrder(order);
				}
			}
		}
		internalEventService.publish(new CleanUpOrderEvent());
	}

	/**
	 * Insertions through the manager pass here so the cleanup counter sees them; the check runs
	 * after the order is stored.
	 */
	@Override
	public void putOrder(TradeOrder order) {
		getOrdStore().putOrder(order);
		++insertionsSinceLastCleanup;
		checkForCleanup();
	}

	/**
	 * Example with a limit of 1000: insertions 1 to 999 return at the first test. The 1000th
	 * checks the store and cleans Out, Replaced and Rejected orders only if it holds 1000 or more.
	 * The counter resets either way, so the next check comes 1000 insertions later.
	 */
	private void checkForCleanup() {
		if (insertionsSinceLastCleanup < maxQtyOutOrders) {
			return;
		}
		if (getOrdStore().getClOrdersIds().size() >= maxQtyOutOrders) {
			cleanOrdersByStatus(Arrays.asList(Out.class, Replaced.class, Rejected.class));
		}
		insertionsSinceLastCleanup = 0;
	}

	/**
	 * Each element is cast, so elements must be String client order ids; ids not in the store are
	 * logged and skipped. No cleanup event is published here.
	 */
	@Override
	public void cleanOrders(Object[] ordersQueue) {
		for (int i = 0; i < ordersQueue.length; i++) {
			String orderId = (String) ordersQueue[i];
			try {
				TradeOrder to = getOrderByClOrdId(orderId);
				getOrdStore().removeOrder(to);
			} catch (NoSuchOrderException e) {
				log.error(e);
			}
		}
	}

	/**
	 * Wraps the single id in a list so it takes the same batch path as multi-order cancels, which
	 * produces a one-element OutOrderEvent.
	 */
	@Override
	public void cancelOrder(String orderId) throws NoSuchOrderException, ApplicationException {
		List<String> orderIds = new ArrayList<String>();
		orderIds.add(orderId);
		OrderManager.this.cancelOrdersById(orderIds);
	}

	/**
	 * Asks the server to cancel the current user's orders with no segment, account, side or
	 * product filter and no request id. Unlike the filtered overload, it is not published on the
	 * internal bus. A failure to obtain the user service is logged, and the method returns
	 * normally.
	 */
	@Override
	public void massiveCancelOrdersById() throws ApplicationException {
		try {
			final UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			final User user = userSrv.getCurrentUser();
			final MassiveOutOrderEvent ooe = new MassiveOutOrderEvent(null, user.getName());
			sendEvent(ooe);
		} catch (ServiceException e) {
			log.error(e,e);
		}
	}

    /**
     * Builds one mass-cancel request carrying the given filters and a fresh id derived from the
     * user's name. It is published internally first and then dispatched; a ServiceException is
     * logged and nothing is sent.
     */
    @Override
    public void massiveCancelOrders(Segment segment, String accountId, Side side, ContractType productType) throws ApplicationException {
        try {
            final UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
            final User user = userSrv.getCurrentUser();
            final MassiveOutOrderEvent massiveOutOrderEvent = new MassiveOutOrderEvent(null, user.getName());
            massiveOutOrderEvent.setOrderId(getSecureOrdID(user.getName()));
            massiveOutOrderEvent.setSegment(segment);
            massiveOutOrderEvent.setAccountId(accountId);
            massiveOutOrderEvent.setSide(side);
            massiveOutOrderEvent.setProductType(productType);
            internalEventService.publish(massiveOutOrderEvent);
            sendEvent(massiveOutOrderEvent);
        } catch (ServiceException e) {
            log.error(e,e);
        }
    }

	/**
	 * Creates one CancelTradeOrder per order, each with a new id generated for that order's
	 * account, and sends them together in one OutOrderEvent. An empty collection still produces an
	 * event with an empty list.
	 */
	@Override
	public void massiveCancelOrders(Collection<TradeOrder> orders) throws ApplicationException {
		List<CancelTradeOrder> orderToCancel = new ArrayList<CancelTradeOrder>();
		for (TradeOrder order : orders) {
			CancelTradeOrder cancelTradeOrder = new CancelTradeOrder(order);
			cancelTradeOrder.setOrderId(getNextOrderId(order.getAccount()));
			orderToCancel.add(cancelTradeOrder);
		}
		OutOrderEvent ooe = new OutOrderEvent(orderToCancel, null, "ALL");
		internalEventService.publish(ooe);
		sendEvent(ooe);
	}

	/**
	 * Copies the ids while holding the list's monitor, then cancels them through cancelOrdersById
	 * outside it. Any exception, including a dispatch failure, is logged and not passed to the
	 * caller.
	 */
	@Override
	public void cancelOrdersByProduct(final String productID, final String side) {
		//cancel canceables
		try {
			final List<TradeOrder> list = getOrdStore().getCancellableOrdersForProductAndSide(productID, side);
			List<String> orderIds = new ArrayList<String>();
			synchronized (list) {
				Iterator<TradeOrder> i = list.iterator();
				while (i.hasNext()) {
					TradeOrder to = i.next();
					orderIds.add(to.getClientOrderID());
				}
			}
			this.cancelOrdersById(orderIds);
		} catch (Exception e) {
			log.error(e,e);
		}
	}

	@Override
	public TradeOrder getOrderByClOrdId(String tradeOrderID) throws NoSuchOrderException {
		return getOrdStore().getTradeOrderByClOrderId(tradeOrderID);
	}

	/**
	 * Looks first for an unconfirmed order on the product with the same account and price, and
	 * only if there is none, for an active one. Objects.equals lets a null price match orders
	 * whose PRICE property is null. Example: with an unconfirmed and an active order at the same
	 * price for the account, the unconfirmed one is returned.
	 */
	@Override
	public TradeOrder getActiveOrderByProductAccountPrice(final String product, final String account, final Price price) throws NoSuchOrderException {
		try {
			//first check for unconfirmedOrders
			Optional<TradeOrder> to =
					getAllOrdersForProduct(product).stream().filter(o -> o.getAccountId().equals(account) &&
																		 Objects.equals(o.getProperties().get(OrderProperty.PRICE), price) &&
																		 o.getStatus().isUnconfirmed()).findFirst();

			return to.orElseGet(() ->
									// if no unconfirmed orders, look for active.
									getAllOrdersForProduct(product).stream().filter(o -> o.getAccountId().equals(account) &&
																						 Objects.equals(o.getProperties().get(OrderProperty.PRICE), price) &&
																						 o.getStatus().isActive()).findFirst()
											.get());
		} catch (NoSuchElementException e) {
			// Reached when neither search finds a match and get() on the empty Optional throws.
			throw new NoSuchOrderException("No order matching product: " + product + " and account: " + account);
		}
	}

	/**
	 * Delegates to the store; unlike getOrderByClOrdId, it declares no NoSuchOrderException.
	 */
	public TradeOrder retrieveOrderByClOrdID(String clOrdID) {
		return getOrdStore().retrieveOrderByClOrdID(clOrdID);
	}

	public TradeOrder locateTradeOrder(String clOrdID) {
		return getOrdStore().locateTradeOrder(clOrdID);
	}

	/**
	 * Looks orders up by the id assigned on the server side, held in the store's separate
	 * server-id map.
	 */
	@Override
	public TradeOrder getSrvOrderById(String tradeOrderID) throws NoSuchOrderException {
		return getOrdStore().getTradeOrderBySrvOrderId(tradeOrderID);
	}

	@Override
	public TradeOrder getCancellableOrdersByServerOrderId(String serverOrderId) throws NoSuchOrderException {
		return getOrdStore().getCancellableOrdersByServerOrderId(serverOrderId);
	}

	@Override
	public int getNumOrders() {
		return getOrdStore().getClOrdersIds().size();
	}

	/**
	 * Returns the values of the store's client-id map without copying or wrapping them here,
	 * unlike getClientOrderIds.
	 */
	@Override
	public Collection<TradeOrder> getAllOrders() {
		return getOrdStore().getClOrdersIds().values();
	}

	@Override
	public Collection<String> getClientOrderIds() {
		// Wrapped read-only because removing from a map's keySet would remove entries from the
		// store.
		return Collections.unmodifiableSet(getOrdStore().getClOrdersIds().keySet());
	}

	@Override
	public Collection<String> getServerOrderIds() {
		return Collections.unmodifiableSet(getOrdStore().getSrvOrdersIds().keySet());
	}

	@Override
	public List<TradeOrder> getAllOrdersForProduct(String productID) {

		return getOrdStore().getAllOrdersForProduct(productID);

	}

	/**
	 * Both overloads are answered by the store: the first filters by product and a side string,
	 * the second by segment, account, side and contract type.
	 */
	@Override
	public boolean hasCancellableOrdersBy(String productID, String orderType) {
		return getOrdStore().hasCancellableOrdersBy(productID, orderType);
	}

    @Override
    public boolean hasCancellableOrdersBy(Segment segment, String accountID, Side side, ContractType productType) {
        return getOrdStore().hasCancellableOrdersBy(segment, accountID, side, productType);
    }

	public boolean hasCancellableOrders() {
		return getOrdStore().hasCancellableOrders();
	}

	@Override
	public List<TradeOrder> getCancellableOrdersForProductAndSide(String productID, String orderType) {
		return getOrdStore().getCancellableOrdersForProductAndSide(productID, orderType);
	}

	/**
	 * The order matters: handlers exist before subscriptions deliver events, and the cleanup limit
	 * is loaded before serviceReady. A ServiceException from these steps is logged, not rethrown,
	 * so start returns normally.
	 */
	@Override
	public void start() throws ServiceException {
		try {
			initHandlers();
			subscribeEvents();
			loadPreferences();
			serviceReady();
			// Orders are requested only when the user's available functions allow it.
			if(SingletonRegistry.getSingleton(UserAvailableFunctions.class).getCanAskForOrders()) {
				askForOrdersAsync();
			}
		} catch (ServiceException e) {
			log.error("", e);
		}
	}

	/**
	 * Runs on a new thread so start does not block while segment processing completes. Afterwards
	 * it posts a status message and requests orders unless ClientMainline.oms() is true; it then
	 * requests external orders unless the system property below is set.
	 */
	private void askForOrdersAsync() {
		Runnable runner = new Runnable() {

			@Override
			public void run() {
				log.info("Waiting for SL processing to complete..");
				SegmentProcessing.instance().awaitAllSegmentsProcessed();
				log.info("SL processing now completed, requesting order data..");
				InternalEventService.getInstance().publish(new StatusMessageEvent(STATUS_MESSAGE_EVENT_TEXT));
				try {
					if (!ClientMainline.oms()) {
						askForOrders();
					}
					// Boolean.getBoolean reads a JVM system property, so the request is skipped
					// only when that property equals "true", ignoring case.
					if (!Boolean.getBoolean("ar.com.primary.oasis.externalorder.disabled")) {
						askForExternalOrders();
					}
				} catch (ApplicationException e) {
					log.error("", e);
				}
			}
		};
		new Thread(runner).start();
	}

	/**
	 * Marks the service stopped, then empties the orders and the replace map and interrupts orders
	 * still waiting for account confirmation. After that it drops subscriptions and handlers and
	 * resets the FIX response manager's all-orders-received state.
	 */
	@Override
	public void stop() throws ServiceException {
		serviceStopped();
		cleanAllOrders();
		orderSender.discardPendingSends();
		unsubscribeEvents();
		clearHandlers();
		FixMessageResponseManager.getInstance().resetAllOrdersReceived();
	}

	/**
	 * Builds the order without storing or sending it; the order already carries a fresh client id
	 * from the account's user.
	 */
	@Override
	public LimitOrder buildLimitPriceOrder(OrderTif tif, ActionType accion, String market, Size size, Price price, Account account,
			String pcode, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		final LimitOrder order = new LimitOrder(tif, accion, getNextOrderId(account), size, market, price, account, pcode, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setPutInBook(putInBook);
		return order;
	}

	/**
	 * Stores the order and announces it as unconfirmed without sending it; sendExcelOrders and
	 * sendTestOrders call this before their single batch send.
	 */
	@Override
	public void notifyNewLimitOrder(TradeOrder to) {
		agregaEventService(to);
	}

	/**
	 * Follows the sequence shared by the send methods: stamp the logged user, decide
	 * cancel-on-disconnect, publish UnconfirmedOrderEvent and store, then dispatch. The order is
	 * therefore in the store before any event leaves the client. The returned client id is the
	 * handle for later lookups and cancels.
	 */
	@Override
	public String sendOrder(TradeOrder order) throws ApplicationException {
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}


	/**
	 * Follows the same sequence as sendOrder after building a LimitOrder; the symbol is passed as
	 * the product code.
	 */
	@Override
	public String sendLimitPriceOrder(OrderTif tif, ActionType accion, String market, Size size, Price price, Account account, String symbol,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException, NoSuchProductException {
		final LimitOrder order = buildLimitPriceOrder(tif, accion, market, size, price, account, symbol, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}

	@Override
	public String sendMarketLimitOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String symbol,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		final MarketLimitOrder order = buildMarketLimitOrder(tif, accion, market, size, account, symbol, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}

	/**
	 * Passes a null price; the order still gets a fresh id and has putInBook set.
	 */
	public MarketLimitOrder buildMarketLimitOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String pcode, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		final MarketLimitOrder order = new MarketLimitOrder(tif, accion, getNextOrderId(account), size, market, null, account, pcode, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setPutInBook(putInBook);
		return order;
	}

	@Override
	public String sendMarketOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String symbol,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		final MarketOrder order = buildMarketOrder(tif, accion, market, size, account, symbol, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}

	public MarketOrder buildMarketOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String pcode, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		return new MarketOrder(tif, accion, getNextOrderId(account), size, market, null, account, pcode, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
	}

	public StopMarketOrder buildStopMarketOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String pcode, Price stopPrice,boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		return new StopMarketOrder(tif, accion,getNextOrderId(account), size, market, account, pcode, stopPrice, iceberg, displayQuantity, cpx);
	}

	@Override
	public String sendStopOrder(OrderTif tif, ActionType accion, String market, Size size,
								Account account, String symbol, Price price, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		final StopMarketOrder order = buildStopMarketOrder(tif, accion, market, size, account, symbol, price, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}

	/**
	 * Takes the limit price before the stop price; the Merval variant below takes the same
	 * arguments in the same order.
	 */
	public StopLimitOrder buildStopLimitOrder(OrderTif tif, ActionType accion, String market, Size size,
			Account account, String pcode, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
		return new StopLimitOrder(tif, accion, getNextOrderId(account), size, market, account, pcode, limitPrice, stopPrice, iceberg, displayQuantity, cpx);
	}

    public StopLimitMervalOrder buildStopLimitMervalOrder(OrderTif tif, ActionType accion, String market, Size size,
                                                          Account account, String pcode, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
        return new StopLimitMervalOrder(tif, accion, getNextOrderId(account), size, market, account, pcode, limitPrice, stopPrice, iceberg, displayQuantity, cpx);
    }

	@Override
	public String sendStopLimitOrder(OrderTif tif, ActionType accion, String market, Size size,
									 Account account, String symbol, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException {
		final StopLimitOrder order = buildStopLimitOrder(tif, accion, market, size, account, symbol, limitPrice, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
		order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
		agregaEventService(order);
		sendOutEvent(order);
		return order.getClientOrderID();
	}

    @Override
    public String sendStopLimitMervalOrder(OrderTif tif, ActionType accion, String market, Size size, Account account, String symbol, Price limitPrice, Price stopPrice, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) throws ApplicationException {
        final StopLimitMervalOrder order = buildStopLimitMervalOrder(tif, accion, market, size, account, symbol, limitPrice, stopPrice, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
        order.setOriginatingUser(CoreServiceUtils.getLoggedUser());
        order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
        agregaEventService(order);
        sendOutEvent(order);
        return order.getClientOrderID();
    }

	/**
	 * Builds a new order of the requested type with a fresh id, links it to oldOrderId and stores
	 * it. It then sends a CancelReplaceOrderEvent that pairs the new order with the stored old
	 * one. Order types outside the five listed leave newOrder null, so nothing is stored or sent;
	 * an unknown oldOrderId becomes ApplicationException.
	 */
	@Override
	public void replacePriceOrder(OrderTif tif, ActionType accion, String prod, Size size, Price price, Price stopPrice, Account account, String oldOrderId, OrderType orderType, Price lmt, boolean book, boolean cancelLast, boolean iceberg, Size displayQuantity, boolean cpx)
			throws ApplicationException {
		try {
			SimpleOrder newOrder = null;
			// Takes the market from the exchange code of the product's segment rather than from a
			// parameter.
			final String market = ProductUtils.getProductOrNull(prod).getSegment().getExchangeCode();
			SimpleOrder orderToBeReplaced = (SimpleOrder) getOrderByClOrdId(oldOrderId);

			if (orderType.equals(OrderType.LIMIT)) {
				newOrder = new LimitOrder(tif, accion, getNextOrderId(account), size, market, price, account, prod, book, cancelLast, iceberg, displayQuantity, cpx);
			} else if (orderType.equals(OrderType.MARKET_TO_LIMIT)) {
				newOrder = new MarketLimitOrder(tif, accion, getNextOrderId(account), size, market, price, account, prod, book, cancelLast, iceberg, displayQuantity, cpx);
			} else if (orderType.equals(OrderType.STOP)) {
				newOrder = new StopMarketOrder(tif, accion, getNextOrderId(account), size, market, account, prod, stopPrice, iceberg, displayQuantity, cpx);
			} else if (orderType.equals(OrderType.STOP_LIMIT)) {
				newOrder = new StopLimitOrder(tif, accion, getNextOrderId(account), size, market, account, prod, price, stopPrice, iceberg, displayQuantity, cpx);
			} else if (orderType.equals(OrderType.STOP_LIMIT_MERVAL)) {
                newOrder = new StopLimitMervalOrder(tif, accion, getNextOrderId(account), size, market, account, prod, price, stopPrice, iceberg, displayQuantity, cpx);
            }

			if (newOrder != null) {
				newOrder.setOriginatingUser(CoreServiceUtils.getLoggedUser());
                newOrder.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(newOrder));
				newOrder.setClOrdIDReplaceRelated(oldOrderId);
				// Recorded so the update lookups below can walk from the replaced id to its newest
				// replacement.
				replacedRelatedClOrdIDs.put(newOrder.getClientOrderID(), oldOrderId);

				agregaEventService(newOrder);

				// Published internally before dispatch, as on the other send paths.
				CancelReplaceOrderEvent cre = new CancelReplaceOrderEvent(newOrder, orderToBeReplaced, market, newOrder.getAccount().getUser());
				internalEventService.publish(cre);
				sendEvent(cre);
			}
		} catch (NoSuchOrderException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * Walks the inverse map from old id to replacement until no further replacement exists and
	 * returns the newest order in the chain. Example: if A is replaced by B and B by C, the
	 * inverse pairs are A→B and B→C, so clOrdID A yields C. An id with no replacement is looked up
	 * as is.
	 */
	@Override
	public TradeOrder getFakeOrderToUpdateForReal(String clOrdID) throws NoSuchOrderException {
		String id = clOrdID;
		// Buscar la orden de donde fue replaceada esta y asi sucesivamente...
		while (replacedRelatedClOrdIDs.inverseBidiMap().get(id) != null) {
			id = ((String) replacedRelatedClOrdIDs.inverseBidiMap().get(id));
		}

		return getOrderByClOrdId(id);
	}

	/**
	 * Makes the same walk but returns the order one step before the last, so A→B→C yields B. If
	 * clOrdID has no replacement, the loop does not run and lastIdFounded is still null when the
	 * lookup is made. The result is cast to SimplePriceOrder.
	 */
	@Override
	public TradeOrder getFakeOrderChainedToUpdateForReal(String clOrdID) throws NoSuchOrderException {
		String id = clOrdID;
		String lastIdFounded = null;
		while (replacedRelatedClOrdIDs.inverseBidiMap().get(id) != null) {
			lastIdFounded = id;
			id = ((String) replacedRelatedClOrdIDs.inverseBidiMap().get(id));
		}

		SimplePriceOrder order = (SimplePriceOrder) getOrderByClOrdId(lastIdFounded);
		return order;
	}

	public List<String> getOrderIDsForAccount(String accId) {
		return getOrdStore().getOrderIDsForAccount(accId);
	}

	/**
	 * The cast requires the collection to be a List; the event is published internally before it
	 * is dispatched.
	 */
	private void sendMassiveOrders(Collection<TradeOrder> orders) throws ApplicationException {
		MassiveAddOrderEvent moe = new MassiveAddOrderEvent((List<TradeOrder>) orders, null, "ALL");
		internalEventService.publish(moe);
		sendEvent(moe);
	}

	/**
	 * Returns the cancellable orders for the product and side, the same result as
	 * getCancellableOrdersForProductAndSide.
	 */
	public List<TradeOrder> getOrdersForProduct(String id, String actionName) {
		return getOrdStore().getCancellableOrdersForProductAndSide(id, actionName);
	}

	@Override
	public List<TradeOrder> getCancellableOrdersForProduct(String id) {
		return getOrdStore().getCancellableOrdersForProduct(id);
	}

	/**
	 * Throws NoSuchOrderException with a localized message when the account has nothing
	 * cancellable. Otherwise, while holding the list's monitor, it sends one OutOrderEvent with a
	 * cancel per order, each carrying a fresh id.
	 */
	@Override
	public void cancelOrdersByAccount(Account account) throws NoSuchOrderException, ApplicationException {
		List<TradeOrder> orders = getCancellableOrdersForAccount(account);
		synchronized (orders) {
			if (orders.isEmpty()) {
				throw new NoSuchOrderException(Lang.instance().getLocalString(I18N.orderCancellationByAccount_noOrdersToCancel));
			}
			List<CancelTradeOrder> orderToCancel = new ArrayList<CancelTradeOrder>();
			for (TradeOrder order : orders) {
				CancelTradeOrder cancelTradeOrder = new CancelTradeOrder(order);
				cancelTradeOrder.setOrderId(getNextOrderId(order.getAccount()));
				orderToCancel.add(cancelTradeOrder);
			}
			OutOrderEvent ooe = new OutOrderEvent(orderToCancel, null, "ALL");
			internalEventService.publish(ooe);
			sendEvent(ooe);
		}
	}

	private List<TradeOrder> getCancellableOrdersForAccount(Account account) {
		return getOrdStore().getCancellableOrdersForAccount(account);
	}

	/**
	 * Orders on accounts flagged isToConfirm go through OrderSender, and the method returns before
	 * dispatch. Other orders are dispatched on this thread, so only they can surface a connection
	 * failure to the caller.
	 */
	private void sendOutEvent(TradeOrder order) throws ApplicationException {
		if (order.getAccount().isToConfirm()) {
			log.info("Order uses a on-demand account");
			// Held back until the account is confirmed
			orderSender.addOrder(order);
		} else {
			sendEvent(new AddOrderEvent(order, null, order.getAccount().getUser()));
		}
	}

	private OrderStore getOrdStore() {
		return ordStore;
	}

	/**
	 * Publishes first, then stores the order through putOrder, so the insertion counts toward
	 * cleanup.
	 */
	private void agregaEventService(TradeOrder order) {
		internalEventService.publish(new UnconfirmedOrderEvent(order));
		this.putOrder(order);
	}

	/**
	 * A ConnectionException becomes ApplicationException for the caller. A NullPointerException
	 * from the dispatcher is logged, and the method returns as if the send succeeded.
	 */
	private void sendEvent(GenericEvent or) throws ApplicationException {
		try {
			evtDispatcher.sendEvent(or);
		} catch (ConnectionException e) {
			log.error(e, e);
			throw new ApplicationException("Error al intentar enviar la orden");
		} catch (NullPointerException e) {
			log.error(e, e);
		}
	}

	/**
	 * Prints unknown ids to standard output and skips them instead of failing the batch. The
	 * OutOrderEvent is published and dispatched even if the list ends up empty. Each cancel gets a
	 * new id generated for the original order's account.
	 */
	private void cancelOrdersById(List<String> orderIDs) throws ApplicationException {
		synchronized (orderIDs) {

			List<CancelTradeOrder> orders = new ArrayList<CancelTradeOrder>();
			Iterator<String> i = orderIDs.iterator();
			String orderId;
			while (i.hasNext()) {
				orderId = i.next();
				try {
					CancelTradeOrder order = new CancelTradeOrder(getOrdStore().getTradeOrderByClOrderId(orderId));
					order.setOrderId(getNextOrderId(order.getTradeOrder().getAccount()));
					orders.add(order);
				} catch (NoSuchOrderException ex) {
					System.out.println("Order Id:" + orderId + " no puede ser cancelado");
				}
			}

			OutOrderEvent ooe = new OutOrderEvent(orders, null, "ALL");
			internalEventService.publish(ooe);
			sendEvent(ooe);

		}
	}

	/**
	 * Derives the id from the account's user, so orders on different accounts of one user share
	 * the same middle part of the id.
	 */
	public String getNextOrderId(Account account) {
		return getSecureOrdID(account.getUser());
	}

	/**
	 * Example: the first call for a user takes 4 hex digits from the low 16 bits of the name's
	 * hash code and 4 from the low 16 bits of this manager's identity hash. It caches those 8
	 * characters, and later calls return the cached value. A Hashtable rejects null keys, so user
	 * must not be null.
	 */
	private String getMidData(String user) {
		if (midDataByUser.containsKey(user)) {
			return midDataByUser.get(user);
		} else {
			// el user hashcode
			int uname = (user.hashCode());
			String hexInetAddress = hexFormat(uname, 4);

			String thisHashCode = hexFormat(System.identityHashCode(this), 4);

			String mid = hexInetAddress + thisHashCode;
			midDataByUser.put(user, mid);
			return mid;
		}
	}

	// Id: 4 hex digits of time, then per-user data, then 4 random hex digits
	private String getSecureOrdID(String user) {

		// Produces 16 hex characters in total, with the middle 8 supplied by getMidData.
		String mid = getMidData(user);
		int node = secureRandom.get().nextInt();

		// Only the last 4 hex digits of the millisecond clock survive hexFormat, so that part
		// repeats every 65536 ms, about 65.5 seconds. The random tail adds 16 more bits.
		long timeNow = System.currentTimeMillis();
		int timeLow = (int) timeNow & 0xFFFFFFFF;
		return hexFormat(timeLow, 4) + mid + hexFormat(node, 4);
	}

	/**
	 * Returns exactly j lowercase hex digits of i: Integer.toHexString gives the unsigned form,
	 * short values are left-padded with zeros, and long ones keep their last j digits. Examples
	 * with j of 4: 0x1A gives "001a", -1 gives "ffff" and 0x12345 gives "2345".
	 */
	private String hexFormat(int i, int j) {
		String s = Integer.toHexString(i);
		String result = padHex(s, j) + s;
		if (result.length() > j) {
			result = result.substring(result.length() - j);
		}
		return result;
	}

	/**
	 * Returns only the zeros needed to reach length i; it is empty when s is already that long or
	 * longer.
	 */
	private String padHex(String s, int i) {
		StringBuilder stringBuilder = new StringBuilder();

		if (s.length() < i) {
			for (int j = 0; j < i - s.length(); j++) {
				stringBuilder.append("0");
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Requests existing orders with both filters set to the literal "ALL"; askForExternalOrders
	 * differs only by the added false argument.
	 */
	private void askForOrders() throws ApplicationException {
		sendEvent(new OrdersByUserEvent("ALL", "ALL"));
	}

	private void askForExternalOrders() throws ApplicationException {
		sendEvent(new OrdersByUserEvent("ALL", "ALL", false));
	}

	/**
	 * Clears the replace links together with the store, so update lookups start from an empty map
	 * after a stop.
	 */
	private void cleanAllOrders() {
		getOrdStore().removeAllOrders();
		replacedRelatedClOrdIDs.clear();
	}

	/**
	 * Creates a block trade with an id derived from the current user's name. It stores and
	 * announces the trade like other orders, then dispatches a BlockTradeRqtEvent. If the user
	 * service cannot be obtained, the error is logged and nothing is sent.
	 */
	@Override
	public void sendBTOrder(String marketId, Size size, Price price, String bidAccount, String offerAccount, String prodId) throws ApplicationException {
		try {
			final UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			final User user = userSrv.getCurrentUser();
			final String btID = getSecureOrdID(user.getName());
			BlockTradeOrder order = new BlockTradeOrder(prodId, btID, size, price, 2, bidAccount, offerAccount, "0", "0", marketId, user.getName());
			agregaEventService(order);
			sendEvent(new BlockTradeRqtEvent(order));
		} catch (ServiceException e) {
			log.error(e,e);
		}
	}

	/**
	 * Each notification reruns the threshold check, which cleans only once enough insertions have
	 * accumulated.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// clean up orders if you need -> sort of GC or clean up shcheduled task
		checkForCleanup();
	}

	/**
	 * Opens the account's latch so its held orders are sent; the id must match the key that
	 * OrderSender.addOrder uses.
	 */
	@Override
	public void confirmOnDemandAccount(String accountId) {
		orderSender.confirmAccount(accountId);
	}

	/**
	 * Checks each order before any is sent: the product must be enabled and its segment must allow
	 * Excel trading. Rejected orders, including those whose checks throw, are reported through
	 * ExcelExceptionEvent and removed from the caller's collection, which must support removeAll.
	 * The remaining orders are stored and sent together in one MassiveAddOrderEvent.
	 */
	@Override
	public void sendExcelOrders(Collection<TradeOrder> tradeOrders) throws ApplicationException {

		List<TradeOrder> ordersInError = new ArrayList<TradeOrder>();
		for (TradeOrder order : tradeOrders) {
			try {
				final String pid = order.getProductCode();
				// A null product means the instrument is not enabled, and the order is rejected
				// with a localized message naming the product code.
				final IProduct instrument = SegmentStatusHelper.getProduct(pid);
				String errorMessage = null;
				if (instrument == null) {
					log.info("Instrument not enabled : " + pid);
					String format = Lang.instance().getLocalString(I18N.ExcelOrders_instrumentUnavailable);
					errorMessage = String.format(format, pid);
				} else if (!segmentAllowsExcelTrading(instrument.getSegmentName())) {
					String format = Lang.instance().getLocalString(I18N.ExcelOrders_noPermission);
					errorMessage = String.format(format, getUsername(), Segment.display(instrument.getSegmentName()));
				}

				if (errorMessage != null) {
					ordersInError.add(order);
					logExcelOrderRejected(order, errorMessage);
					continue;
				}
			} catch (Exception e) {
				log.error("", e);
				ordersInError.add(order);
				logExcelOrderRejected(order, e.toString());
				continue;
			}
			// Sets the source only on accepted orders, before notifyNewLimitOrder, so the stored
			// order already carries it.
			order.setSource(OrderSource.AUTOMATIC_BY_EXCEL);
            order.setCancelOnConnectionLoss(shouldUseCancelOnDisconnect(order));
			notifyNewLimitOrder(order);
		}

		// Removal happens after the loop because removing from a standard collection while
		// iterating it with for-each would throw ConcurrentModificationException.
		tradeOrders.removeAll(ordersInError);

		// Sends the reduced collection; when every order was rejected, an empty batch is still
		// dispatched.
		sendMassiveOrders(tradeOrders);
	}

	/**
	 * Sends orders without the product and permission checks of sendExcelOrders; each one is
	 * tagged with the Excel source and stored before the batch is sent.
	 */
	@Override
	public void sendTestOrders(Collection<TradeOrder> tradeOrders) throws ApplicationException {
		List<TradeOrder> ordersInError = new ArrayList<TradeOrder>();
		for (TradeOrder order : tradeOrders) {
			order.setSource(OrderSource.AUTOMATIC_BY_EXCEL);
			notifyNewLimitOrder(order);
		}

		tradeOrders.removeAll(ordersInError);

		sendMassiveOrders(tradeOrders);
	}

	/**
	 * Publishes the same event on both buses, so internal listeners and the external event service
	 * both receive the rejection.
	 */
	private void logExcelOrderRejected(TradeOrder to, String message) {
		ExcelOrderRejectedException ex = new ExcelOrderRejectedException(to, message, -1, 0);
		ExcelExceptionEvent event = new ExcelExceptionEvent(ex);
		internalEventService.publish(event);
		eventService.publish(event);
	}

	/**
	 * Defers the permission decision to the UserAvailableFunctions singleton, queried by segment
	 * name.
	 */
	private boolean segmentAllowsExcelTrading(String segmentName) {
		UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
		return uaf.segmentAllowsExcelTrading(segmentName);
	}

	private String getUsername() {
		UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
		return uaf.getUsername();
	}

    /**
     * Returns true only when the order reports itself suitable and the current user has
     * cancel-on-disconnect enabled. A null order, or a failure to reach the user service, yields
     * false.
     */
    private boolean shouldUseCancelOnDisconnect(TradeOrder order) {
        boolean cancelOnDisconnectEnabled = false;
        if (order != null && order.isSuitableForCancelOnDisconnect()) {
            try {
                final UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
                final User user = userSrv.getCurrentUser();
                cancelOnDisconnectEnabled = user.useCancelOnDisconnect();
            } catch (ServiceException e) {
                log.error(e, e);
            }
        }

        return cancelOnDisconnectEnabled;
    }

}
