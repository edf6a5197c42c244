/*
 * Routes order, block-trade, allocation, trade-cancel and quote events from two event buses to log
 * handlers, and republishes log records as internal events. start builds the handlers and binds
 * each to the event classes it serves. It then subscribes this service on the inherited
 * eventService or on the InternalEventService, and marks the service ready. Incoming events enter
 * the synchronized inform, which hands them to the superclass. stop reverses this: it
 * unsubscribes, deregisters and nulls the handlers, then marks the service stopped, so a later
 * start rebuilds everything.
 */
package com.norvidor.client.services.log.manager;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.quotes.events.external.QuotedTradeReceivedEvent;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestExpired;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestReceived;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestRejected;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultAdded;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultExpired;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.external.ExcelExceptionEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.events.external.MassiveAddOrderEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.events.internal.AddOrderResponseEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.events.internal.LogRecordEvent;
import com.norvidor.client.events.internal.OrderMassCancelRejectedResponseEvent;
import com.norvidor.client.events.internal.OutOrderResponseEvent;
import com.norvidor.client.events.internal.SuspendedOrderResponseEvent;
import com.norvidor.client.events.internal.UnconfirmedOrderEvent;
import com.norvidor.client.services.log.handlers.AllocationHandler;
import com.norvidor.client.services.log.handlers.BlockTradeHandler;
import com.norvidor.client.services.log.handlers.BlockTradeResponseHandler;
import com.norvidor.client.services.log.handlers.ExcelOrderExceptionsHandler;
import com.norvidor.client.services.log.handlers.OrderAddedHandler;
import com.norvidor.client.services.log.handlers.OrderCancelledHandler;
import com.norvidor.client.services.log.handlers.OrderExceptionsHandler;
import com.norvidor.client.services.log.handlers.OrderFilledHandler;
import com.norvidor.client.services.log.handlers.OrderMassCancelRejectedHandler;
import com.norvidor.client.services.log.handlers.OrderSuspendedHandler;
import com.norvidor.client.services.log.handlers.TradeCancelHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteAcceptExpiredHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteRequestAckedHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteRequestExpiredHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteRequestReceivedHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteRequestRejectedHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteResultActionedHandler;
import com.norvidor.client.services.log.handlers.rfq.QuoteResultAddedHandler;
import com.norvidor.client.services.log.handlers.rfq.QuotedTradeReceivedHandler;
import com.norvidor.client.services.log.interfaces.LogService;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogManager extends DefaultServiceImpl implements LogService {
	private static final Log log = LogFactory.getLog(LogManager.class);
	/**
	 * Internal bus instance, taken once in the constructor and used only for subscribing and
	 * unsubscribing; sendInternalEvent fetches the instance again on each call instead.
	 */
	private InternalEventService intEventService;

	/**
	 * Handler fields hold null until initHandlers sets them, and clearHandlers resets them to
	 * null, so between stop and the next start they are all null.
	 */
	private OrderAddedHandler orderAddedHandler = null;
	private OrderCancelledHandler orderOutedHandler = null;
	private OrderMassCancelRejectedHandler orderMassCancelRejectedHandler = null;
	private OrderSuspendedHandler orderSuspendedHandler = null;
	private OrderFilledHandler orderFilledHandler = null;
	private OrderExceptionsHandler orderExceptionsHandler = null;
	private ExcelOrderExceptionsHandler excelOrderExceptionsHandler = null;
	
	/**
	 * Block-trade handlers; blockTradeHandler is bound to both BlockTradeEvent and
	 * BlockTradeConfirmationEvent.
	 */
	private BlockTradeResponseHandler blockTradeResponseHandler = null;
	private BlockTradeHandler blockTradeHandler = null;
	private AllocationHandler allocationHandler = null;

	/**
	 * A single handler covers all four trade-cancel event types: answered, request, confirmation
	 * request and timeout.
	 */
	private TradeCancelHandler tradeCancelHandler = null;

	/**
	 * Quote handlers, created in initHandlers alongside the order handlers.
	 */
	private QuoteRequestAckedHandler quoteRequestAckedHandler = null;
	private QuoteRequestRejectedHandler quoteRequestRejectedHandler = null;
	private QuoteRequestReceivedHandler quoteRequestReceivedHandler = null;
	private QuoteResultAddedHandler quoteResultAddedHandler = null;
	private QuoteAcceptExpiredHandler quoteAcceptExpiredHandler = null;
	private QuoteResultActionedHandler quoteResultActionedHandler = null;
	private QuoteRequestExpiredHandler quoteRequestExpiredHandler = null;
	private QuotedTradeReceivedHandler quotedTradeReceivedHandler = null;
	
	/**
	 * Looks up the internal bus once, so subscribeEvents and unsubscribeEvents use the same
	 * instance for a given LogManager.
	 */
	public LogManager() {

		this.intEventService = InternalEventService.getInstance();
	}

	/**
	 * Synchronized so that calls on this instance, from either bus, enter the superclass's inform
	 * one at a time under this object's monitor.
	 */
	@Override
	public synchronized void inform(GenericEvent anEvent) {
		super.inform(anEvent);
	}

	/**
	 * Must run before subscribeEvents, as start arranges, so a handler is bound to an event class
	 * before events of that class can be delivered; each handler is given this service as its
	 * constructor argument.
	 */
	protected void initHandlers() {
		// Init handlers
		orderAddedHandler = new OrderAddedHandler(this);
		orderOutedHandler = new OrderCancelledHandler(this);
		orderMassCancelRejectedHandler = new OrderMassCancelRejectedHandler(this);
		orderSuspendedHandler = new OrderSuspendedHandler(this);
		orderFilledHandler = new OrderFilledHandler(this);
		orderExceptionsHandler = new OrderExceptionsHandler(this);
		excelOrderExceptionsHandler = new ExcelOrderExceptionsHandler(this);

		blockTradeResponseHandler = new BlockTradeResponseHandler(this);
		blockTradeHandler = new BlockTradeHandler(this);
		allocationHandler = new AllocationHandler(this);

		tradeCancelHandler = new TradeCancelHandler(this);

		quoteRequestAckedHandler = new QuoteRequestAckedHandler(this);
		quoteRequestRejectedHandler = new QuoteRequestRejectedHandler(this);
		quoteRequestReceivedHandler = new QuoteRequestReceivedHandler(this);
		quoteResultAddedHandler = new QuoteResultAddedHandler(this);
		quoteAcceptExpiredHandler = new QuoteAcceptExpiredHandler(this);
		quoteRequestExpiredHandler = new QuoteRequestExpiredHandler(this);
		quoteResultActionedHandler = new QuoteResultActionedHandler(this);
		this.quotedTradeReceivedHandler = new QuotedTradeReceivedHandler(this);
		
		// Binds a handler to the event class it should receive; one handler may be bound to
		// several classes, as blockTradeHandler (two) and tradeCancelHandler (four) are below.
		handlersManagers.addHandlerFor(orderAddedHandler, AddOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderOutedHandler, OutOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderMassCancelRejectedHandler, OrderMassCancelRejectedResponseEvent.class);
		handlersManagers.addHandlerFor(orderSuspendedHandler, SuspendedOrderResponseEvent.class);
		handlersManagers.addHandlerFor(orderFilledHandler, FillEvent.class);
		handlersManagers.addHandlerFor(orderExceptionsHandler, ExceptionEvent.class);
		handlersManagers.addHandlerFor(excelOrderExceptionsHandler, ExcelExceptionEvent.class);
		handlersManagers.addHandlerFor(blockTradeResponseHandler, BTOrderConfirmedResponseEvent.class);
		handlersManagers.addHandlerFor(blockTradeHandler, BlockTradeEvent.class);
		handlersManagers.addHandlerFor(blockTradeHandler, BlockTradeConfirmationEvent.class);

		handlersManagers.addHandlerFor(allocationHandler, AllocationAckEvent.class);
		handlersManagers.addHandlerFor(tradeCancelHandler, TradeCancelAnsweredEvent.class);
		handlersManagers.addHandlerFor(tradeCancelHandler, TradeCancelRequestEvent.class);
		handlersManagers.addHandlerFor(tradeCancelHandler, TradeCancelConfirmationRequestEvent.class);
		handlersManagers.addHandlerFor(tradeCancelHandler, TradeCancelTimeoutEvent.class);

		handlersManagers.addHandlerFor(quoteRequestAckedHandler, QuoteRequestAcked.class);
		handlersManagers.addHandlerFor(quoteRequestRejectedHandler, QuoteRequestRejected.class);
		handlersManagers.addHandlerFor(quoteRequestReceivedHandler, QuoteRequestReceived.class);
		handlersManagers.addHandlerFor(quoteResultAddedHandler, QuoteResultAdded.class);
		handlersManagers.addHandlerFor(quoteAcceptExpiredHandler, QuoteResultExpired.class);
		handlersManagers.addHandlerFor(quoteRequestExpiredHandler, QuoteRequestExpired.class);
		handlersManagers.addHandlerFor(quotedTradeReceivedHandler, QuotedTradeReceivedEvent.class);
		
	}

	/**
	 * Deregisters all nineteen handlers that initHandlers creates and then drops the references;
	 * stop calls it only after unsubscribeEvents, so delivery from the buses has been switched off
	 * before the handlers go away.
	 */
	protected void clearHandlers() {
		handlersManagers.removeThisHandler(orderAddedHandler);
		handlersManagers.removeThisHandler(orderOutedHandler);
		handlersManagers.removeThisHandler(orderMassCancelRejectedHandler);
		handlersManagers.removeThisHandler(orderSuspendedHandler);
		handlersManagers.removeThisHandler(orderFilledHandler);
		handlersManagers.removeThisHandler(excelOrderExceptionsHandler);
		handlersManagers.removeThisHandler(orderExceptionsHandler);

		handlersManagers.removeThisHandler(blockTradeResponseHandler);
		handlersManagers.removeThisHandler(blockTradeHandler);
		handlersManagers.removeThisHandler(allocationHandler);
		handlersManagers.removeThisHandler(tradeCancelHandler);

		handlersManagers.removeThisHandler(quoteRequestAckedHandler);
		handlersManagers.removeThisHandler(quoteRequestRejectedHandler);
		handlersManagers.removeThisHandler(quoteRequestReceivedHandler);
		handlersManagers.removeThisHandler(quoteResultAddedHandler);
		handlersManagers.removeThisHandler(quoteAcceptExpiredHandler);
		handlersManagers.removeThisHandler(quoteRequestExpiredHandler);
		handlersManagers.removeThisHandler(quoteResultActionedHandler);
		handlersManagers.removeThisHandler(quotedTradeReceivedHandler);
		// Set to null
		orderAddedHandler = null;
		orderOutedHandler = null;
		orderMassCancelRejectedHandler = null;
		orderSuspendedHandler = null;
		orderFilledHandler = null;
		excelOrderExceptionsHandler = null;
		orderExceptionsHandler = null;

		blockTradeResponseHandler = null;
		blockTradeHandler = null;
		allocationHandler = null;
		tradeCancelHandler = null;

		quoteRequestAckedHandler = null;
		quoteRequestRejectedHandler = null;
		quoteRequestReceivedHandler = null;
		quoteResultAddedHandler = null;
		quoteAcceptExpiredHandler = null;
		quoteRequestExpiredHandler = null;
		quoteResultActionedHandler = null;
		quotedTradeReceivedHandler = null;
	}

	/**
	 * Publishes on the internal bus, fetching the InternalEventService instance at each call; any
	 * exception from the lookup or publish is logged with its stack trace and swallowed, so
	 * callers never see a publish failure.
	 */
	private void sendInternalEvent(GenericEvent anEvent) {

		try {
			InternalEventService ies = InternalEventService.getInstance();
			ies.publish(anEvent);
		} catch (Exception e) {
			log.error(e, e);
		}
	}

	/**
	 * Wraps the record in a LogRecordEvent and sends it on the internal bus, so whoever subscribes
	 * to LogRecordEvent there receives it; a failure to publish is only logged.
	 */
	public void logEventFrom(AbstractLogRecord anEvent) {
		LogRecordEvent logEvent = new LogRecordEvent(anEvent);
		sendInternalEvent(logEvent);
	}

	/**
	 * Order matters: handlers are bound before subscribing so early events find one, and
	 * serviceReady is reached even if a subscription failed, because subscribeEvents logs and
	 * swallows InvalidEventTypeException.
	 */
	public void start() {

		initHandlers();

		subscribeEvents();

		serviceReady();
	}

	/**
	 * Subscribes this service to each event type on the bus that carries it: most on the inherited
	 * eventService, while block-trade confirmations, trade-cancel requests, unconfirmed and outed
	 * orders and the quote request and result events use the internal bus. All calls share one try
	 * block, so an InvalidEventTypeException on one class skips every subscription after it; the
	 * error is logged and start carries on.
	 */
	private void subscribeEvents() {

		try {
			eventService.subscribe(FillEvent.class, this);

			eventService.subscribe(AddOrderResponseEvent.class, this);

			eventService.subscribe(OrderMassCancelRejectedResponseEvent.class, this);

			eventService.subscribe(MassiveAddOrderEvent.class, this);

			eventService.subscribe(MassiveOutOrderEvent.class, this);

			eventService.subscribe(OutOrderResponseEvent.class, this);

			eventService.subscribe(SuspendedOrderResponseEvent.class, this);

			eventService.subscribe(ExceptionEvent.class, this);
			
			eventService.subscribe(ExcelExceptionEvent.class, this);
			
			eventService.subscribe(BTOrderConfirmedResponseEvent.class, this);
			eventService.subscribe(BlockTradeEvent.class, this);
			// Taken from the internal bus, unlike BlockTradeEvent just above, though
			// blockTradeHandler is bound to both.
			intEventService.subscribe(BlockTradeConfirmationEvent.class, this);

			eventService.subscribe(AllocationAckEvent.class, this);

			eventService.subscribe(TradeCancelAnsweredEvent.class, this);
			eventService.subscribe(TradeCancelConfirmationRequestEvent.class, this);
			// Trade-cancel requests come from the internal bus while the other three trade-cancel
			// types come from eventService; all four are bound to tradeCancelHandler.
			intEventService.subscribe(TradeCancelRequestEvent.class, this);
			eventService.subscribe(TradeCancelTimeoutEvent.class, this);

			intEventService.subscribe(UnconfirmedOrderEvent.class, this);
			intEventService.subscribe(OutOrderEvent.class, this);

			intEventService.subscribe(QuoteRequestAcked.class, this);
			intEventService.subscribe(QuoteRequestRejected.class, this);
			intEventService.subscribe(QuoteRequestReceived.class, this);
			intEventService.subscribe(QuoteRequestExpired.class, this);
			intEventService.subscribe(QuoteResultExpired.class, this);
			intEventService.subscribe(QuoteResultAdded.class, this);
			intEventService.subscribe(QuoteRequestReceived.class, this);
			// Quoted trades arrive on eventService, unlike the other quote events above.
			eventService.subscribe(QuotedTradeReceivedEvent.class, this);
			
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}
	}

	/**
	 * Reverse of start: unsubscribing first stops deliveries before clearHandlers deregisters and
	 * nulls the handlers, and serviceStopped is reached even if an unsubscription failed, since
	 * unsubscribeEvents logs and swallows InvalidEventTypeException.
	 */
	public void stop() {

		unsubscribeEvents();

		clearHandlers();

		serviceStopped();
	}

	/**
	 * Mirrors subscribeEvents call for call, using the same bus for each event class; as there,
	 * one try block means a failure on one class leaves every later class still subscribed.
	 */
	private void unsubscribeEvents() {

		try {
			eventService.unsubscribe(FillEvent.class, this);

			eventService.unsubscribe(AddOrderResponseEvent.class, this);

			eventService.unsubscribe(OrderMassCancelRejectedResponseEvent.class, this);

			eventService.unsubscribe(MassiveAddOrderEvent.class, this);

			eventService.unsubscribe(MassiveOutOrderEvent.class, this);

			eventService.unsubscribe(OutOrderResponseEvent.class, this);

			eventService.unsubscribe(SuspendedOrderResponseEvent.class, this);

			eventService.unsubscribe(ExceptionEvent.class, this);
			
			eventService.unsubscribe(ExcelExceptionEvent.class, this);
			
			eventService.unsubscribe(BTOrderConfirmedResponseEvent.class, this);
			eventService.unsubscribe(BlockTradeEvent.class, this);
			intEventService.unsubscribe(BlockTradeConfirmationEvent.class, this);

			eventService.unsubscribe(AllocationAckEvent.class, this);

			eventService.unsubscribe(TradeCancelAnsweredEvent.class, this);
			eventService.unsubscribe(TradeCancelConfirmationRequestEvent.class, this);
			intEventService.unsubscribe(TradeCancelRequestEvent.class, this);
			eventService.unsubscribe(TradeCancelTimeoutEvent.class, this);

			intEventService.unsubscribe(UnconfirmedOrderEvent.class, this);
			intEventService.unsubscribe(OutOrderEvent.class, this);

			intEventService.unsubscribe(QuoteRequestAcked.class, this);
			intEventService.unsubscribe(QuoteRequestRejected.class, this);
			intEventService.unsubscribe(QuoteRequestReceived.class, this);
			intEventService.unsubscribe(QuoteRequestExpired.class, this);
			intEventService.unsubscribe(QuoteResultExpired.class, this);
			intEventService.unsubscribe(QuoteResultAdded.class, this);
			intEventService.unsubscribe(QuoteRequestReceived.class, this);
			eventService.unsubscribe(QuotedTradeReceivedEvent.class, this);
			
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}
	}
}
