package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.MarketLimitOrder;
import com.norvidor.client.arch.common.order.MarketOrder;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.StopLimitOrder;
import com.norvidor.client.arch.common.order.StopMarketOrder;
import com.norvidor.client.arch.common.order.StopPriceOrderInterface;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.CancelPending;
import com.norvidor.client.arch.common.order.status.Filled;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.PartiallyExecuted;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.common.order.status.UnConsistentStateException;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.OrderRejectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.quotes.events.external.QuotedOrderRejectReceivedEvent;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllOrdersReceivedEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.events.internal.AddOrderResponseEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.OrderByUserResponseEvent;
import com.norvidor.client.events.internal.OutOrderResponseEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.events.internal.SuspendedOrderResponseEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.ServerClock;
import com.norvidor.client.util.profiling.Profiler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.UtcTimeStampField;
import quickfix.field.Account;
import quickfix.field.AvgPx;
import quickfix.field.ClOrdID;
import quickfix.field.CumQty;
import quickfix.field.DeliverToSubID;
import quickfix.field.DisplayQty;
import quickfix.field.ExecID;
import quickfix.field.ExecInst;
import quickfix.field.ExecType;
import quickfix.field.ExpireDate;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.LastRptRequested;
import quickfix.field.LeavesQty;
import quickfix.field.MassStatusReqID;
import quickfix.field.OrdStatus;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.SecondaryOrderID;
import quickfix.field.SecurityExchange;
import quickfix.field.SendingTime;
import quickfix.field.Side;
import quickfix.field.StopPx;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TimeInForce;
import quickfix.field.TotNumReports;
import quickfix.field.TradingSessionSubID;
import quickfix.field.TransactTime;
import quickfix.field.WorkingIndicator;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.component.Instrument;

/**
 * Handler for FIX 5.0 ExecutionReport messages; its only entry point is getClientEvents, and the
 * other methods are private helpers that read single fields or apply them to a TradeOrder.
 */
public class ExecutionReportHandler5_0 extends FixTranslatorHandler {

	private static final Log log = LogFactory.getLog(ExecutionReportHandler5_0.class);

	/**
	 * Source of Fill ids for this handler instance; getAndIncrement hands out 0, 1, 2, … without
	 * repeats even when reports are handled on several threads.
	 */
	private AtomicInteger fillsId = new AtomicInteger(0);

	/**
	 * Product code that marks a report carrying no order: createOrder returns null for it, and
	 * getClientEvents stops early when the stored order has this code.
	 */
	private static final String NOT_APPLICABLE = "[N/A]";

	/**
	 * One SimpleDateFormat per thread, because SimpleDateFormat keeps mutable parse state and must
	 * not be shared across threads; the pattern parses an eight-digit year-month-day ExpireDate.
	 */
	private static ThreadLocal<SimpleDateFormat> SETTL_DATE_FORMAT;
	static {
		SETTL_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
			@Override
			protected SimpleDateFormat initialValue() {
				return new SimpleDateFormat("yyyyMMdd");
			}
		};
	}

	/**
	 * Returns the calling thread's own formatter, creating it on first use through initialValue.
	 */
	private static SimpleDateFormat getSettleDateFormat() {
		return SETTL_DATE_FORMAT.get();
	}

	/**
	 * True for the FIX OrdStatus codes Canceled '4', Expired 'C', Filled '2', Rejected '8' and
	 * Replaced '5'.
	 */
	private boolean isTerminalOrdStatus(char ordStatus) {
		return ordStatus == '4' || ordStatus == 'C' || ordStatus == '2' || ordStatus == '8' || ordStatus == '5';
	}

	/**
	 * Main entry: returns the events produced for one report, and returns an empty list when the
	 * report is ignored or processing fails before any event is added.
	 */
	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();

		SimpleAccount account = null;
		boolean doze = false;

		Object lock = new Object();
		if (doze) {
			synchronized (lock) {
				try {
					lock.wait(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Any exception inside this block is logged (FieldNotFound only at debug level) and not
		// rethrown, so a failure partway through returns whatever events were added before it.
		try {

			// The cast requires the caller to pass a FIX 5.0 ExecutionReport; any other message
			// type throws ClassCastException, which the general catch below logs.
			ExecutionReport msg = (ExecutionReport)messageFix;

			// getExecType yields ' ' when ExecType is missing, and ' ' matches none of the codes
			// tested below, so such a report takes the general path.
			char execTypeChar = getExecType(msg);
			if (log.isDebugEnabled()) {
				log.debug("ExecutionReportHandler5_0: processing message fix: " + messageFix);
			}
			// ExecType 'I' (Order Status) arrives in reply to a mass order status request, so
			// progress toward the expected report count is recorded before the order itself is
			// handled.
			if (execTypeChar == 'I') {
				FixMessageResponseManager.ResponseStatus status = checkMassOrderStatusRequest(msg);
				if (log.isDebugEnabled()) {
					log.debug("ResponseStatus : " + status);
				}
				// Empty is returned only when the last open request had TotNumReports 0, so the
				// report describes no order and nothing is translated.
				if (status == FixMessageResponseManager.ResponseStatus.Empty) {
					status = FixMessageResponseManager.ResponseStatus.Done; // Empty implica otra vez Done...
					return resp;
				}
				// On Error the client reports the failure and disconnects, but this report is
				// still processed below.
				if (status == FixMessageResponseManager.ResponseStatus.Error) {
					this.doActionsForError();
				}
			}

			String market = this.getMarket(msg);
			String clientOrderId = this.getClientOrdId(msg); // retorna ClOrdID
			String origClientOrderId = this.getOriginalClientOrdId(msg); // retorna OrigClOrdID
			String serverOrderId = this.getServerOrderId(msg); // retorna OrderID
			if (log.isDebugEnabled()) {
				log.debug("ER: serverOrderID=" + serverOrderId + " -clientOrderID=" + clientOrderId);
			}
			String time = this.getOperationTime(msg);
			OrdStatus ordStatus = this.getOrderStatusFld(msg);
			char ordType = this.getOrdType(msg);
			// fromFixCode receives the one-character OrdType as a string; getOrdType already
			// defaults a missing OrdType to LIMIT.
			OrderType orderType = OrderType.fromFixCode(""+ordType);
			// false when the WorkingIndicator field is absent.
			boolean workingIndicator = this.getWorkingIndicator(msg);
			
			String accountId = this.getAccount(msg);

			// A rejected quoted order is answered only with a QuotedOrderRejectReceivedEvent
			// carrying the reject Text and header SendingTime; the order store is not consulted or
			// changed.
			if ( QuotesManager.isQuotedOrder(clientOrderId) &&
				ordStatus.getValue() == OrdStatus.REJECTED) {
				resp.add( new QuotedOrderRejectReceivedEvent(clientOrderId, getText(msg), getSendingTime(msg)) );
				return resp;
			}
			
			// Set only when neither the server id nor the ClOrdID finds a stored order, so the
			// reject branch below can tell an order that never reached the book.
			boolean newOrderEntry = false;
			// getServerOrderId returns null for a missing OrderID or the literal "NONE", and in
			// that case the lookup falls through to the ClOrdID.
			TradeOrder to = getStoredTradeOrderBySrvOrderID(serverOrderId);  //OrderID
			if (to == null) {
				to = getStoredTradeOrderByClOrderID(clientOrderId);  //ClOrdID
				if (to == null) {
					newOrderEntry = true;
					to = createOrder(clientOrderId, msg,accountId);
					// createOrder returns null when the report's symbol is the N/A marker, and
					// then no events are produced.
					if (to == null) {
						if (log.isDebugEnabled()) {
							log.debug("ExecutionReportHandler5_0: Cannot create trade order");
						}
						return resp;
					}
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("ER:" + to.getClientOrderID() + "-" + to.getServerOrderID() + " " + to.getStatus().toString());
			}

			// Read before the account is taken from the order, because for rejects getUsername
			// uses the order's current account user.
			String username = this.getUsername(msg, ordStatus, to);

			// Copied into the order again by updateValues; on replace it is also given to the
			// replaced order.
			account = (SimpleAccount)to.getAccount();
			String pid = ((SimpleOrder)to).getProductCode();
			if (NOT_APPLICABLE.equals(pid)) {
				if (log.isDebugEnabled()) {
					log.debug("getClientEvents() : ER contains no orders.");
				}
				return resp;
			}
			IProduct product = getProduct(pid);

			// OrderQty falls back to zero when absent, while CumQty is required: a report without
			// it throws FieldNotFound and ends processing with no events.
			Size size = this.getSize(msg, product);
			Size filledSize = this.getFilledSize(msg, product);

			// Cleared on every report so the flag is true only after this handler has just
			// processed a replace (ExecType '5').
			to.setReceiveStatusReplace(false);

			setCpx( to, msg );
			
			// Filled only on the replace path, which keeps the server id the order had before
			// updateValues overwrites it, and is passed on to getEventForStatus.
			String oldServerOrderID = null;

			// Short path for status replies and for rejects of orders that were just built from
			// the report.
			if (execTypeChar == 'I' || (newOrderEntry && ordStatus.getValue() == OrdStatus.REJECTED)) {

				// MassStatusRequest o Order Reject con una orden de entrada que nunca llegó al book

				Size remainingSize = this.getRemainingSize(msg, product);

				// The order of steps matters: the average price and filled size must be on the
				// order before setCashVolumeToOrder multiplies them.
				this.updateValues(to, account, market, serverOrderId, time, username, orderType, workingIndicator);
				this.setAveragePriceToOrder(msg, to, product);
				this.getOrderUpdate(resp, msg, to, remainingSize, filledSize);
				this.setCashVolumeToOrder( to, product );
				// Marks the order as loaded from a status report.
				to.setOrderStatus(true);

				addOriginatingOrModifyingUser(to, msg);
				
				setDisplayQuantity(to,msg);

				// A reject of a freshly built order also yields an ExceptionEvent; when
				// OrigClOrdID is present, the event names the stored order it tried to replace.
				if (newOrderEntry && ordStatus.getValue() == OrdStatus.REJECTED) {
					TradeOrder oldOrder = (origClientOrderId != null) ? this.getStoredTradeOrderByClOrderID( origClientOrderId )
							: null;
					ExceptionEvent exceptionEvent = getFixExceptionEvent(msg, to, oldOrder);
					resp.add(exceptionEvent);
				}

				// Replace: the previous server id is kept, the new values are applied, and the
				// order named by OrigClOrdID is moved to Replaced before the shared steps below.
				return resp;
			} else if (execTypeChar == '5') {

				// evento de replace

				oldServerOrderID = to.getServerOrderID() ;

                this.updateValues(to, account, market, serverOrderId, time, username, orderType, workingIndicator);
                moveOldOrderToReplaced(account, msg, origClientOrderId, username);
                to.setReceiveStatusReplace(true);

            }

			// Stored even when null, so a report without OrigClOrdID clears any earlier link.
			to.setOriginalOrderId(origClientOrderId);
			
			updateValues(to, account, market, serverOrderId, time, username, orderType, workingIndicator);
			addOriginatingOrModifyingUser(to, msg);
			setAveragePriceToOrder(msg, to, product);
			setDisplayQuantity( to, msg );
			// setPriceToOrder casts the order to SimplePriceOrder and throws FieldNotFound when
			// the Price tag is missing; that exception is swallowed here so the status handling
			// still runs.
			try {
				setPriceToOrder(msg, to, product);
			} catch(FieldNotFound found){
				// Fields is not set for Market Orders
			}

			String execId = getExecId(msg);

			// Produces the status-specific event, if any, and may publish internal events
			// directly.
			this.getEventForStatus(resp, account, msg, clientOrderId, origClientOrderId, ordStatus, accountId, (SimpleOrder) to, username, size, filledSize, product, execId, oldServerOrderID);

			// Records in the profiler that this order's update was processed, keyed by ClOrdID and
			// the OrdStatus text.
			Profiler.getInstance().orderUpdateProcessed( to.getClientOrderID(), ordStatus.toString() );

			if (log.isDebugEnabled()) {
				log.debug("ER:" + to.getClientOrderID() + "-" + to.getServerOrderID() + " " + to.getStatus().toString());
			}
		} catch (FieldNotFound e) {
			log.debug(e);
		} catch (Exception e) {
			log.error("",e);
		}

		return resp;
	}

	/**
	 * Applies DisplayQty only when the report has it; an order never loses its display quantity or
	 * iceberg flag this way.
	 */
	private void setDisplayQuantity( TradeOrder to, ExecutionReport msg ) {
		Size displayQuantity = getDisplayQuantity( msg );
		if( displayQuantity != null ) {
			setDisplayQuantityOnOrder( to, displayQuantity );
		}
	}

	/**
	 * Sets the order's cpx flag when TradingSessionSubID equals the CPX phase value; the flag is
	 * only ever set here, never cleared.
	 */
	private void setCpx( 	TradeOrder to,
						ExecutionReport msg ) {
		TradingSessionSubID tradingSessionSubID = new TradingSessionSubID();
		if( msg.isSet(tradingSessionSubID) ) {
			try {
				msg.get(tradingSessionSubID);
				if( tradingSessionSubID.getValue().equals(TradingSessionPhase.CPX.getIntValue()) ) {
					((SimpleOrder)to).setCpx(true);
				}
			} catch (FieldNotFound found ) {
				// Do Nothing
			}
		}
	}

	/**
	 * The first user seen for an order becomes its originating user, and every later report with a
	 * user overwrites the modifying user.
	 */
	private void addOriginatingOrModifyingUser(TradeOrder to, ExecutionReport msg) {
		String origUser = getOrigUser(msg);
		if (origUser != null) {
			if (to.getOriginatingUser() == null) {
				to.setOriginatingUser(origUser);
			} else {
				to.setModifyingUser(origUser);
			}
		}
	}

	/**
	 * Scans the NoPartyIDs groups (QuickFIX/J numbers groups from 1) and returns the PartyID of
	 * the first entry whose PartyIDSource is 'D'; returns null when the group count is absent or
	 * nothing matches.
	 */
	private String getOrigUser(ExecutionReport msg) {
		try {
			int ids = msg.getNoPartyIDs().getObject();
			for (int i = 0; i < ids; i++) {
				ExecutionReport.NoPartyIDs group = new ExecutionReport.NoPartyIDs();
				msg.getGroup((i + 1),group);
				if (group.getPartyIDSource().getObject().equals('D')) {
					return group.getPartyID().getValue();
				}
			}
		} catch (FieldNotFound found) {
			return null;
		}
		return null;
	}

	/**
	 * Returns the ContraBroker of the first NoContraBrokers group only, or null when there are no
	 * groups or the count field is absent.
	 */
	private String getContraBroker(ExecutionReport msg) {
		try {
			int ids = msg.getNoContraBrokers().getObject();
			for (int i = 0; i < ids; i++) {
				ExecutionReport.NoContraBrokers group = new ExecutionReport.NoContraBrokers();
				msg.getGroup((i + 1),group);
				return group.getContraBroker().getObject();
			}
		} catch (FieldNotFound found) {
			return null;
		}
		return null;
	}

	/**
	 * Fields shared by every path: the timestamp is always set, market and server id only when
	 * non-null, and the user name and account are overwritten even with null.
	 */
	private void updateValues(TradeOrder to, SimpleAccount account, String market, String serverOrderId, String time,
			String username, OrderType orderType, Boolean workingIndicator) {
		setTime(time, to);
		setMarket(market, to);
		setServerOrderId(serverOrderId,to);

		to.setUserName(username);
		to.setAccount(account);
		if (orderType != null) {
			to.setOrderType(orderType);
		}
		// Once the report marks the order as working, a stop-type order's stop price is set to
		// Price.ZERO.
		if (workingIndicator != null) {
			to.setWorkingIndicator(workingIndicator);
			if (to.getWorkingIndicator() && to instanceof StopPriceOrderInterface) {
				StopPriceOrderInterface spoi = (StopPriceOrderInterface) to;
				spoi.setStopPrice(Price.ZERO);
			}
		}

	}

	/**
	 * AvgPx is required; the value is rescaled with the product's extended scale before it is
	 * stored as the weighted average fill price.
	 */
	private void setAveragePriceToOrder( ExecutionReport msg, TradeOrder to, IProduct prod ) throws FieldNotFound {
		Price avgPrice = getAveragePrice(msg);
		avgPrice = prod.newPriceWithExtendedScale(avgPrice);
		setThisAveragePriceToOrder(avgPrice, to);
	}

	/**
	 * Cash volume = average price × filled quantity × price conversion factor × point value
	 * multiplier × multiplier. Example: an average of 10.5 for 200 filled, with all three factors
	 * at 1, gives 2100; with a conversion factor of 0.01 it gives 21.
	 */
	private void setCashVolumeToOrder(TradeOrder to, IProduct prod) throws FieldNotFound {
		BigDecimal avgPrice = ((SimpleOrder)to).getWeightAverageFillsPrice().getAmount();
		BigDecimal filledSize = ((SimpleOrder)to).getFilledSize().getQty();

		BigDecimal conversionFactor = prod.getPriceConversionFactor();
		BigDecimal contractSize = prod.getPointValueMultiplier();
		BigDecimal multiplier = prod.getMultiplier();

		BigDecimal cv = avgPrice.multiply(filledSize).multiply(conversionFactor).multiply(contractSize).multiply(multiplier);
		Price cashVolume = new Price(cv);
		cashVolume = prod.newPriceWithExtendedScale(cashVolume);
		((SimpleOrder)to).setCashVolume(cashVolume);
	}

	/**
	 * A null price leaves the order's current average untouched.
	 */
	private void setThisAveragePriceToOrder(Price avgPrice, TradeOrder to) {
		if (avgPrice != null) {
			((SimpleOrder) to).setWeightAverageFillsPrice(avgPrice);
		}
	}

	private void setPriceToOrder( ExecutionReport msg, TradeOrder to, IProduct prod ) throws FieldNotFound {
		Price price = getPrice(msg);
		setThisPriceToOrder(price, to);
	}

	/**
	 * The cast means only SimplePriceOrder subtypes can receive a price here.
	 */
	private void setThisPriceToOrder(Price price, TradeOrder to) {
		if (price != null) {
			((SimplePriceOrder) to).setPrice(price);
		}
	}

	/**
	 * Sets both sizes before building the event, so OrderByUserResponseEvent carries the refreshed
	 * order.
	 */
	private void getOrderUpdate(List<GenericEvent> resp, ExecutionReport msg, TradeOrder to, Size remainingSize, Size filledSize)
			throws FieldNotFound, UnConsistentStateException, FieldConvertError {
		((SimpleOrder) to).setRemainingSize(remainingSize);
		((SimpleOrder) to).setFilledSize(filledSize);
		resp.add(updateOrder(msg, to));
	}

	/**
	 * Looks up the pre-replace order by its ClOrdID (the report's OrigClOrdID). If it is missing,
	 * this logs and returns, and the replace still goes ahead.
	 */
	private void moveOldOrderToReplaced(SimpleAccount account, ExecutionReport msg, String clOrdID, String username) throws NoSuchOrderException {
		TradeOrder replacedOrder = getStoredTradeOrderByClOrderID(clOrdID);
		if (replacedOrder == null) {
			log.error("Order not found for ClOrdID " + clOrdID);
			return;
		}
		// An order that is already Replaced is only logged; it is still re-set and published again
		// below.
		if (replacedOrder.getStatus().equals(Replaced.getInstance())) {
			log.error("Order to be replaced already has status Replaced.");
		}
		replacedOrder.setAccount(account);
		replacedOrder.setStatus(Replaced.getInstance());
		InternalOrderEvent internalOrderEvent = new InternalOrderEvent(replacedOrder);

		// Published on the internal bus right away, not added to the returned list.
		InternalEventService.getInstance().publish(internalOrderEvent);
	}

	private void setMarket(String market, TradeOrder to) {
		if (market != null) {
			((SimpleOrder) to).setMarket(market);
		}
	}

	private void setServerOrderId(String serverOrderId, TradeOrder to) {
		if (serverOrderId != null) {
			((SimpleOrder) to).setServerOrderID(serverOrderId);
		}
	}

	/**
	 * The time is the TransactTime in epoch milliseconds as a string; when it is absent, the local
	 * clock is used.
	 */
	private void setTime(String time, TradeOrder to) {
		if (time != null) {
			to.setStamp(Long.parseLong(time));
		} else {
			to.setStamp(System.currentTimeMillis());
		}
	}

	// Si hubo un error en alguna mass order status request, deberiamos reconectar
	private void doActionsForError() throws UnAvailableServiceException {
		// Tells the user loading failed, marks the OrderManager service stopped and drops the
		// order-routing connection; an UnAvailableServiceException from getStartingService skips
		// the disconnect and ends getClientEvents.
		InternalEventService.getInstance().publish(
				new StatusMessageEvent(Lang.instance().getLocalString(I18N.error_orderLoadingFailed)));
		OrderManager om = ServiceManager.getInstance().getStartingService(OrderManager.class);
		ServiceManager.getInstance().serviceStopped(om);
		disconnect();
	}

	/**
	 * Returns ' ' when ExecType is absent.
	 */
	private char getExecType(ExecutionReport msg) {
		char execTypeChar = ' ';
		try {
			ExecType execType = new ExecType();
			msg.get(execType);
			execTypeChar = execType.getValue();
		} catch (FieldNotFound e) {
			log.debug(e);
		}
		return execTypeChar;
	}

	/**
	 * Dispatches on OrdStatus: it sets the order's sizes from the report and either adds one event
	 * to resp or publishes directly.
	 */
	private void getEventForStatus( List<GenericEvent> resp, 
									SimpleAccount account, 
									ExecutionReport msg, 
									String clientOrderId, 
									String origClientOrderId, 
									OrdStatus ordStatus, 
									String accountId, 
									SimpleOrder to, 
									String username, 
									Size size, 
									Size filledSize, 
									IProduct product, 
									String execId,
									String oldServerOrderID)
			throws NoSuchOrderException, FieldNotFound, UnConsistentStateException {
		
		 		String pid = product.getId();
		 		char status = ordStatus.getValue();
	
		if (log.isDebugEnabled()) {
				 log.debug("getEventForStatus(): ordStatus=" + status);
		}
		switch (status) {
			// New: the remaining quantity comes from LeavesQty (zero if absent), and an
			// AddOrderResponseEvent confirms the order.
			case OrdStatus.NEW:

				Size remainingSize = getRemainingSize(msg, getProduct(pid));
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				setCashVolumeToOrder(to, product);
				to.setSize(size);

				// For a confirmed replace, the event also carries the order named by OrigClOrdID.
				TradeOrder oldOrder = getStoredTradeOrderByClOrderID( origClientOrderId ); // null en new Order
				resp.add(getConfirmation(msg, to, clientOrderId, oldOrder));

				break;

			// Partially filled: produces a FillEvent built from LastQty, LastPx and LeavesQty.
			case OrdStatus.PARTIALLY_FILLED:

				char execType = getExecType(msg);
				
				// ExecType New on a partially filled order is not a trade, so the method returns
				// without any event and without touching sizes.
				if (execType == '0') {
					return;
				}
				
				remainingSize = getRemainingSize(msg, getProduct(pid));
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				setCashVolumeToOrder(to, product);
				to.setSize(size);
				
				// Runs after the sizes are set, because it derives the status from size and filled
				// size.
				setAppRelatedOrderStatus( msg, to );

				FillEvent fillEvent = getFillEvent(msg, to, pid);

				execType = getExecType(msg);
				// A fill reported together with a replace links the FillEvent to the order it
				// replaced.
				if (execType == '5') {
					oldOrder = getStoredTradeOrderByClOrderID(origClientOrderId);
					fillEvent.setOldOrder( oldOrder );
				}

				resp.add(fillEvent);
				break;

			// Filled: handled like a partial fill, except that a report with ExecType New is not
			// skipped.
			case OrdStatus.FILLED:

				remainingSize = getRemainingSize(msg, getProduct(pid));
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				setCashVolumeToOrder(to, product);
				to.setSize(size);
				
				setAppRelatedOrderStatus( msg, to );

				fillEvent = getFillEvent(msg, to, pid);

				execType = getExecType(msg);
				if (execType == '5') {
					oldOrder = getStoredTradeOrderByClOrderID(origClientOrderId);
					fillEvent.setOldOrder( oldOrder );
				}

				resp.add(fillEvent);
				break;

			// Canceled: the remaining quantity is size minus filled rather than LeavesQty; e.g. an
			// order of 100 with 30 filled keeps 70 as remaining.
			case OrdStatus.CANCELED:

				remainingSize = size.subtract(filledSize);
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				to.setSize(size);

				to.setReceiveStatusCancel(true);
				resp.add(getCancelation(msg, to));
				break;

			// Pending cancel: marks the original order (found by OrigClOrdID) CancelPending and
			// publishes the current order directly; no event is returned.
			case OrdStatus.PENDING_CANCEL:

				// tengo que setear el usuario que cancelo.
				TradeOrder order = getStoredTradeOrderByClOrderID(origClientOrderId);
				if (order != null) {
					order.setUserName(username);
					order.setAccount(account);
					order.setStatus(CancelPending.getInstance());
				}
				InternalEventService.getInstance().publish(new InternalOrderEvent(to));

				break;

			// Rejected: sizes are set as for a cancel, and the ExceptionEvent names the original
			// order when OrigClOrdID is present.
			case OrdStatus.REJECTED:

				remainingSize = size.subtract(filledSize);
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				to.setSize(size);

				oldOrder = (origClientOrderId != null) ? this.getStoredTradeOrderByClOrderID( origClientOrderId )
						: null;
				
				ExceptionEvent exceptionEvent = getFixExceptionEvent(msg, to, oldOrder);
				resp.add(exceptionEvent);
				break;

			// Suspended: the remaining size is left as it was; the order is flagged as
			// cancel-received and then suspended.
			case OrdStatus.SUSPENDED:
				to.setFilledSize(filledSize);
				to.setSize(size);

				to.setReceiveStatusCancel(true);
				resp.add(getSuspension(msg, to));
				break;

			// Expired: like Canceled, but the cancel-received flag is not set.
			case OrdStatus.EXPIRED:
				remainingSize = size.subtract(filledSize);
				to.setRemainingSize(remainingSize);
				to.setFilledSize(filledSize);
				to.setSize(size);

				resp.add(getCancelation(msg, to));
				break;

			// Pending replace: the original order is also set to CancelPending, and the current
			// order is published directly.
			case OrdStatus.PENDING_REPLACE:

				order = getStoredTradeOrderByClOrderID(origClientOrderId);
				if (order != null) {
					order.setUserName(username);
					order.setAccount(account);
					order.setStatus(CancelPending.getInstance());
				}
				InternalEventService.getInstance().publish(new InternalOrderEvent(to));

				break;

			// Any other OrdStatus adds nothing here; the order keeps only the updates
			// getClientEvents already applied.
			default:
				break;
		}

	}

	/**
	 * IOC with less than the full size filled becomes PartiallyExecuted, even with zero filled.
	 * Otherwise a full fill becomes Filled and a partial one PartiallyFilled. Example: size 100
	 * with 40 filled gives PartiallyExecuted under IOC and PartiallyFilled otherwise, while 0
	 * filled without IOC leaves the status unchanged.
	 */
	private void setAppRelatedOrderStatus( 	ExecutionReport 	msg, 
											TradeOrder 			to ) {
		
		Size size 		 = ((SimpleOrder) to).getSize();
		Size filledSize  = ((SimpleOrder) to).getFilledSize();
		
		if( isIOC( msg ) && filledSize.isLessThan(size) ) {
			to.setStatus( PartiallyExecuted.getInstance() );
		}
		else if ( filledSize.equals(size) ) {
			to.setStatus( Filled.getFilledInstance());
		} else if (filledSize.isMoreThanZero()) {
			to.setStatus(PartiallyFilled.getInstance());
		}
	}

	/**
	 * AvgPx is required; FieldNotFound propagates to the caller.
	 */
	private Price getAveragePrice(ExecutionReport msg) throws FieldNotFound {
		AvgPx price = new AvgPx();
		msg.get(price);
		return new Price(price.getValue());
	}

	/**
	 * Reads the Price tag without scaling; it throws when the tag is absent.
	 */
	private Price getPrice(ExecutionReport msg) throws FieldNotFound {
		quickfix.field.Price priceFix = new quickfix.field.Price();
		msg.get(priceFix);
		return new Price(priceFix.getValue());
	}

	/**
	 * CumQty is required and rounded half-even to the product's size decimals (0 when there is no
	 * product); e.g. 12.345 at 2 decimals becomes 12.34.
	 */
	private Size getFilledSize(ExecutionReport msg, IProduct prod) throws FieldNotFound {

		int cantDecimales = 0;

		CumQty cq = new CumQty();
		msg.get(cq);
		BigDecimal filledSizeBg = cq.getValue();

		if (prod != null) {
			cantDecimales = prod.getSizeDecimalPlaces();
		}

		filledSizeBg = filledSizeBg.setScale(cantDecimales, BigDecimal.ROUND_HALF_EVEN);

		return new Size(filledSizeBg);
	}

	/**
	 * OrderQty is scaled through Size's two-argument constructor; a missing tag gives Size.ZERO.
	 */
	private Size getSize(ExecutionReport msg, IProduct prod) {

		int cantDecimales = 0;

		Size size = Size.ZERO;
		try {
			OrderQty oq = new OrderQty();
			msg.get(oq);
			BigDecimal sizeBg = oq.getValue();
			if (prod != null) {
				cantDecimales = prod.getSizeDecimalPlaces();
			}
			size = new Size(sizeBg, cantDecimales);
		} catch (FieldNotFound e) {
			log.debug(e);
		}

		return size;
	}

	/**
	 * LeavesQty is read the same way, with Size.ZERO when absent.
	 */
	private Size getRemainingSize(ExecutionReport msg, IProduct prod) {

		int cantDecimales = 0;

		Size remainingSize = Size.ZERO;
		try {
			LeavesQty lq = new LeavesQty();
			msg.get(lq);
			BigDecimal remainingSizeBg = lq.getValue();

			if (prod != null) {
				cantDecimales = prod.getSizeDecimalPlaces();
			}
			remainingSize = new Size(remainingSizeBg, cantDecimales);

		} catch (FieldNotFound e) {
			log.debug(e);
		}
		return remainingSize;
	}

	/**
	 * Null when DisplayQty is absent; the value is not rescaled to the product.
	 */
	private Size getDisplayQuantity( ExecutionReport msg ) {
		Size displayQuantity = null;
		try {
			DisplayQty field = new DisplayQty();
			if (msg.isSet(field)) {
				BigDecimal displayQtyValue = msg.get(field).getValue();
				displayQuantity = new Size( displayQtyValue );
			}
		}
		catch (FieldNotFound e) {
			log.debug(e);
		}
		return displayQuantity;
	}

	private void setDisplayQuantityOnOrder( TradeOrder to, Size displayQuantity ) {
		((SimpleOrder)to).setDisplayQuantity(displayQuantity);
		((SimpleOrder)to).setIceberg(true);
	}

	/**
	 * For non-rejected reports, the user comes from the header DeliverToSubID (null if absent);
	 * for rejects, it comes from the order's account.
	 */
	private String getUsername(ExecutionReport msg, OrdStatus ordStatus, TradeOrder to) {
		String username = null;
		if (ordStatus.getValue() != OrdStatus.REJECTED) {
			try {
			    DeliverToSubID user = new DeliverToSubID();
			    if (msg.getHeader().isSetField(user)) {
			    	msg.getHeader().getField(user);
			    	username = user.getValue();
			    }
			} catch (FieldNotFound e) {
				log.error("", e);
			}
		} else {
			// traigo el usuario de las Ordenes.
			username = (to.getAccount() != null) ? to.getAccount().getUser() : null;
		}
		return username;
	}

	/**
	 * Returns "" rather than null when SecurityExchange is absent, so setMarket will store the
	 * empty string.
	 */
	private String getMarket(ExecutionReport msg) {
		String result = "";
		try {
			SecurityExchange field = new SecurityExchange();
			if (msg.isSet(field)) {
				result = msg.get(field).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	/**
	 * False only when ExecInst is present and contains 'Z'; an absent field or a read error counts
	 * as true.
	 */
	private boolean isPutInBook( ExecutionReport msg ) {
		try {
			ExecInst field = new ExecInst();
			if (!msg.isSet(field)) {
				return true;
			} else {
				return (msg.get(field).toString().indexOf("Z") == -1)?true:false;
			}
		} catch (FieldNotFound e) {
			log.error("", e);
			return true;
		}
	}

	/**
	 * Defaults to OrdType LIMIT ('2') when the field is absent.
	 */
	private char getOrdType(ExecutionReport msg) {
		char result = OrdType.LIMIT;
		try {
			OrdType field = new OrdType();
			if (msg.isSet(field)) {
				result = msg.get(field).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	private boolean getWorkingIndicator(ExecutionReport msg) {
		boolean result = false;
		try {
			WorkingIndicator field = new WorkingIndicator();
			if (msg.isSet(field)) {
				result =  msg.get(field).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	/**
	 * Null when the Account tag is absent.
	 */
	private String getAccount(ExecutionReport msg)
	{
		String accountId = null;
		try
		{
			Account accountFld = new Account();
			if (msg.isSet(accountFld))
			{
				msg.get(accountFld);
				accountId = accountFld.getValue();
			}
		}
		catch (FieldNotFound e)
		{
			log.error("", e);
		}
		return accountId;
	}


	/**
	 * OrdStatus is required; its absence ends getClientEvents through the FieldNotFound catch.
	 */
	private OrdStatus getOrderStatusFld(ExecutionReport msg) throws FieldNotFound {
		OrdStatus ordStatus = new OrdStatus();
		msg.get(ordStatus);
		return ordStatus;
	}

	/**
	 * TransactTime converted to epoch milliseconds as a decimal string, or null when absent.
	 */
	private String getOperationTime(ExecutionReport msg) {
		String time = null;
		try {
		    TransactTime timeFld = new TransactTime();
		    if (msg.isSet(timeFld)) {
		    	msg.get(timeFld);
		    	Date timeD = timeFld.getValue();
		    	long timeLong = timeD.getTime();
		    	time = Long.toString(timeLong);
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return time;
	}


	/**
	 * SendingTime from the header, or null if it is missing.
	 */
	private Date getSendingTime(ExecutionReport msg ) {
		Date sendingTime = null;
		try {
		    UtcTimeStampField utc = msg.getHeader().getField( new SendingTime() );
		    sendingTime = utc.getValue();
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return sendingTime;
	}

	/**
	 * The literal "NONE" is treated like an absent OrderID and gives null.
	 */
	private String getServerOrderId(ExecutionReport msg) {
		String orderId = null;
		try {
		    OrderID orderIdFld = new OrderID();
		    if (msg.isSet(orderIdFld)) {
		    	msg.get(orderIdFld);
		    	orderId = orderIdFld.getValue();
		    	if (orderId.equals("NONE")) {
		    		orderId = null;
		    	}
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return orderId;
	}

	/**
	 * SecondaryOrderID with the same "NONE" rule.
	 */
	private String getSecondaryOrderId(ExecutionReport msg) {
		String secOrderId = null;
		try {
		    SecondaryOrderID secOrderIdFld = new SecondaryOrderID();
		    if (msg.isSet(secOrderIdFld)) {
		    	msg.get(secOrderIdFld);
		    	secOrderId = secOrderIdFld.getValue();
		    	if (secOrderId.equals("NONE")) {
		    		return null;
		    	}
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return secOrderId;
	}

	private String getOriginalClientOrdId(ExecutionReport msg) {
		String origOrderId = null;
		try {
		    OrigClOrdID origOrderIdFld = new OrigClOrdID();
		    if (msg.isSet(origOrderIdFld)) {
		    	msg.get(origOrderIdFld);
		    	origOrderId = origOrderIdFld.getValue();
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return origOrderId;
	}

	// Retorna el ClOrdID de la orden
	private String getClientOrdId(ExecutionReport msg) {
		String clientOrderId = null;
		try {
		    ClOrdID field = new ClOrdID();
		    if (msg.isSet(field)) {
		    	msg.get(field);
		    	clientOrderId = field.getValue();
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return clientOrderId;
	}

	private String getExecId(ExecutionReport msg) {
		String execId = null;
		try {
		    ExecID execIdFld = new ExecID();
		    if (msg.isSet(execIdFld)) {
		    	msg.get(execIdFld);
		    	execId = execIdFld.getValue();
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return execId;
	}

	private void disconnect() {
		try {
			(SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)).disconnect();
		} catch (ConnectionException e) {
			log.error("", e);
		}
	}

	/**
	 * The three readers below throw FieldNotFound when their tag is absent, which
	 * checkMassOrderStatusRequest treats as an error case.
	 */
	private String getMassStatusReqID(ExecutionReport msg) throws FieldNotFound {
		MassStatusReqID massStatusReqId = new MassStatusReqID();
		msg.get(massStatusReqId);
		return massStatusReqId.getValue();
	}

	private boolean getLastRptRequested(ExecutionReport msg) throws FieldNotFound {
		LastRptRequested lastReq = new LastRptRequested();
		msg.get(lastReq);
		return lastReq.getValue();
	}

	private int getTotNumReports(ExecutionReport msg) throws FieldNotFound {
		TotNumReports totNumRep = new TotNumReports();
		msg.get(totNumRep);
		return totNumRep.getValue();
	}

	/**
	 * Counts replies per MassStatusReqID. Example: with TotNumReports 3, the third counted reply
	 * marks that request done, and only if every open request is closed does this return Done.
	 * Otherwise it returns InProgress. An unknown request id also gives InProgress.
	 */
	private FixMessageResponseManager.ResponseStatus checkMassOrderStatusRequest(ExecutionReport msg) {
		try {
			String reqId = getMassStatusReqID(msg);
			FixMessageResponseManager responseManager = FixMessageResponseManager.getInstance();
			FixMessageResponseManager.OrderStatusResponse response = responseManager.getOrderStatusResponse(reqId);
			if (response == null) {
				log.info("No OrderStatusResponse structure found for id " + reqId);
				return FixMessageResponseManager.ResponseStatus.InProgress;
			}
			int totNumReports = getTotNumReports(msg);
			int received = 0;
			if (log.isDebugEnabled()) {
				log.debug("TotNumReports[" + reqId + "] = " + totNumReports + ", received " + response.getCount() );
			}
			// A report declaring zero reports is not counted, so received stays 0 and matches the
			// total at once.
			if (totNumReports > 0) {
				received = response.add();
			}
			if (totNumReports == received) {
				log.info("TotNumReports[" + reqId + "] received all of " + totNumReports);
				response.setDone();
				if (responseManager.allOrderStatusResponsesClosed()) {
					log.info("All MassOrderStatus requests have been replied.");
					// The AllOrdersReceivedEvent is sent only when setAllOrdersReceived(true)
					// returns false.
					if (!responseManager.setAllOrdersReceived(true)) {
						log.info("Notifying order manager all orders are received.");
						notifyOrderManager(new AllOrdersReceivedEvent());
					}
					// Empty tells getClientEvents the final reply carried no orders.
					return (totNumReports == 0)? FixMessageResponseManager.ResponseStatus.Empty : FixMessageResponseManager.ResponseStatus.Done;
				}
			}
		} catch (FieldNotFound e) {
			// A missing MassStatusReqID or TotNumReports counts as Error only until all orders
			// have been received; after that the report is treated as InProgress.
			if (!FixMessageResponseManager.getInstance().areAllOrdersReceived()) {
				log.error("Not all orders received from server.");
				return FixMessageResponseManager.ResponseStatus.Error;
			}
		}
		return FixMessageResponseManager.ResponseStatus.InProgress;
	}

	/**
	 * TimeInForce '3' is FIX Immediate or Cancel; an absent field counts as not IOC.
	 */
	private boolean isIOC(ExecutionReport msg) {
		boolean result = false;
		try {
			TimeInForce tifField = new TimeInForce();
		    if (msg.isSet(tifField)) {
		    	msg.get(tifField);
		    	result = (tifField.getValue() == '3');
		    }
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	private void notifyOrderManager(GenericEvent event) {
		InternalEventService.getInstance().publish(event);
	}

	/**
	 * Synchronized on the handler instance; a ServiceException is treated as "order not stored"
	 * and gives null.
	 */
	private synchronized TradeOrder getStoredTradeOrderByClOrderID(String clOrderId) {
		TradeOrder order = null;
		try {
			OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
			order = oService.getOrderByClOrdId(clOrderId);
		} catch (ServiceException e) {
			// No esta la orden en el repo.
		}
		return order;
	}

	private synchronized TradeOrder getStoredTradeOrderBySrvOrderID(String srvOrderId) {
		TradeOrder order = null;
		try {
			OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
			order = oService.getSrvOrderById(srvOrderId);
		} catch (ServiceException e) {
			// No esta la orden en el repo.
		}
		return order;
	}

	/**
	 * Builds a new order from the report alone. The size is CumQty plus LeavesQty, and the
	 * type-specific constructor receives price and stop price (null when their tags are absent),
	 * TIF, market and account. The status and cancel-on-disconnect flag are then taken from the
	 * report.
	 */
	private TradeOrder createOrder( String orderId , ExecutionReport message, String accountId ) {

		if (log.isDebugEnabled()) {
			log.debug("ExecutionReportHandler5_0: creating trade order");
		}

		// Null when Side is neither buy nor sell.
		ActionType aType = getActionType(message);
		String pid = getPid(message);

		// Null when the report has no Account or the account is unknown.
		com.norvidor.client.arch.common.Account myAccount = findAccountFor(accountId);

		Size size = Size.ZERO;
		Price price = Price.ZERO;
		Price stopPrice = Price.ZERO;
		// Orders without a known symbol are not built; null is returned.
		if (!pid.equals(NOT_APPLICABLE)) {
			size = calculateSize(message, pid);
			price = getPrice(message, pid);
			stopPrice = getStopPrice(message, pid);

			String exchgStr = getMarket(message);

			OrderTif orderTif = buildOrderTifFor(message);

			char ordType = getOrdType(message);

			SimpleOrder order = null;

			boolean workingIndicator = getWorkingIndicator(message);
			OrderType orderType = deriveOrderType(ordType, workingIndicator);

			if (OrderType.LIMIT == orderType) {
				order = new LimitOrder(orderTif, aType, orderId, size, exchgStr, price, myAccount, pid, isPutInBook(message),
						false, false, null, false);

			} else if (OrderType.STOP_LIMIT == orderType) {
				order = new StopLimitOrder(orderTif , aType, orderId, size, exchgStr, myAccount, pid, price, stopPrice,
						false, null, false);
			} else if (OrderType.STOP_LIMIT_MERVAL == orderType) {
				order = new StopLimitMervalOrder(orderTif , aType, orderId, size, exchgStr, myAccount, pid, price, stopPrice,
						false, null, false);
			} else if (OrderType.STOP == orderType) {
				order = new StopMarketOrder(orderTif , aType, orderId,size, exchgStr, myAccount, pid, stopPrice, false, null, false);
			} else if (OrderType.MARKET_TO_LIMIT == orderType) { // Tipos de Orden Especial
				order = new MarketLimitOrder(orderTif, aType,orderId, size, exchgStr, price, myAccount, pid, isPutInBook(message),false, false, null, false);
			} else if (OrderType.MARKET == orderType) { // Tipos de Orden Especial
				order = new MarketOrder(orderTif, aType,orderId, size, exchgStr, price, myAccount, pid,isPutInBook(message),false, false, null, false);
			} else {
				log.error("Invalid OrdType " + ordType + ".");
			}

			// Copied only when SecondaryOrderID is present and not "NONE".
			String secOrderId = getSecondaryOrderId(message);
			if (secOrderId != null) {
				order.setSecondaryOrderId(secOrderId);
			}

			setOrderStatusFromExecutionReport(message, order);

			setCancelOnDisconnectFromExecutionReport(message, order);

			return order;
		}

		return null;
	}

	/**
	 * Unlike OrderType.fromFixCode in getClientEvents, this mapping logs any unlisted code and
	 * treats it as LIMIT, so every branch in createOrder that builds an order is reachable.
	 */
	private OrderType deriveOrderType(char ordType, boolean workingIndicator) {
	// '1' Market, 'D' - MarketOrder
	// '2' Limit - LimitOrder
	// '3' Stop - StopMarketOrder
	// '4' StopLimit - StopLimitOrder
	// 'K' - MarketLimitOrder
	// 'z' - Stop Limit Merval
	// Anything else will default to LIMIT

		if (ordType == '4') {
			return OrderType.STOP_LIMIT;
		} else if (ordType == 'z') {
			return OrderType.STOP_LIMIT_MERVAL;
		} else if (ordType == '3') {
			return OrderType.STOP;
		} else if (ordType == '2') {
			return OrderType.LIMIT;
		}else if (ordType == '1' || ordType == 'D') {
			return OrderType.MARKET;
		} else if (ordType == 'K') {
			return OrderType.MARKET_TO_LIMIT;
		}
		log.error("Could not derive order type from '" + ordType + "'");
		return OrderType.LIMIT;
	}

	/**
	 * Only ExecType Order Status with OrdStatus Canceled changes the status (to Out); every other
	 * combination keeps the status the constructor gave.
	 */
	private void setOrderStatusFromExecutionReport(ExecutionReport message, TradeOrder order) {

		Status status = null;
		try {

			ExecType execType = new ExecType();
			message.get(execType);

			// Leave execution reports new, rejected, and fill alone
			if (execType.getValue() == ExecType.NEW || execType.getValue() == ExecType.REJECTED
					|| execType.getValue() == ExecType.TRADE || execType.getValue() == ExecType.CANCELED) {
				// never mind
			} else if (execType.getValue() == ExecType.ORDER_STATUS) {

				// Only use these when order status exists
				if (message.isSetOrdStatus()) {
					switch (message.getOrdStatus().getValue()) {
					case OrdStatus.CANCELED:
						status = Out.getInstance();
						break;
					}
				}
			}

		} catch (FieldNotFound e) {
			log.error(e);
		}

		if (order != null && status != null) {
			order.setStatus(status);
		}
	}

    /**
     * True only when ExecInst is present and contains a lowercase 'o'; any error while reading
     * leaves false, and the flag is always written.
     */
    private void setCancelOnDisconnectFromExecutionReport(ExecutionReport message, TradeOrder order) {
        
    	boolean cancelOnConnectionLost = false;

        try {
        	
            ExecInst execInst = new ExecInst();
            if(message.isSet( execInst) ){
        		execInst = message.get(execInst);
        		cancelOnConnectionLost = execInst.getValue().contains("o");
            }
        } catch (Throwable t){
        	log.error("Error seteando flag 'CancelOnConnectionLoss' para la orden=" + order,t);
        }
        order.setCancelOnConnectionLoss(cancelOnConnectionLost);
    }

	/**
	 * TIF comes from TimeInForce, defaulting to DAY. For GTD the order TIF is cast to GTD_Tif and
	 * given the ExpireDate in milliseconds, which is 0 when the date is absent or cannot be
	 * parsed.
	 */
	private OrderTif buildOrderTifFor(ExecutionReport message) {
		char tifChar = getTIF(message);
		OrderTif orderTif = OrderTif.getOrderTif(TIF.fromChar(tifChar));
		if (orderTif.getTif() == TIF.GTD) {
			// if date then set it...
			long expDateLong = getExpireDate(message);
			((GTD_Tif) orderTif).setExpireDate(expDateLong);
		}
		return orderTif;
	}

	/**
	 * Price rescaled to the product scale when the product is found; null when the tag is absent.
	 */
	private Price getPrice(ExecutionReport message, String pid) {

		Price price = null;
		try {
			quickfix.field.Price field = new quickfix.field.Price();
			if (message.isSet(field)) {
				message.get(field);
				BigDecimal priceBg = field.getValue();
				IProduct prod = CoreServiceUtils.getProductById(pid);
				price = new Price(priceBg);
				if (prod != null) {
					price = prod.newPriceWithProductScale(price);
				}
			}
		} catch (FieldNotFound e) {
			log.info(e);
		} catch (ApplicationException e) {
			log.error(e);
		}
		return price;
	}

	/**
	 * StopPx read and scaled in the same way as getPrice.
	 */
	private Price getStopPrice(ExecutionReport message, String pid) {
		Price price = null;

		try {
			StopPx priceFix = new StopPx();
			if (message.isSet(priceFix)) {
				message.get(priceFix);
				BigDecimal priceBg = priceFix.getValue();
				IProduct prod = CoreServiceUtils.getProductById(pid);
				price = new Price(priceBg);
				if (prod != null) {
					price = prod.newPriceWithProductScale(price);
				}
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		} catch (ApplicationException e) {
			log.error(e);
		}

		return price;
	}

	/**
	 * Zero when CumQty is absent, unlike getFilledSize, which throws.
	 */
	private BigDecimal getCumQty(ExecutionReport message) {
		BigDecimal result = BigDecimal.ZERO;
		try {
			CumQty field = new CumQty();
			if (message.isSet(field)) {
				message.get(field);
				result = field.getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	private BigDecimal getLeavesQty(ExecutionReport message) {
		BigDecimal result = BigDecimal.ZERO;
		try {
			LeavesQty field = new LeavesQty();
			if (message.isSet(field)) {
				message.get(field);
				result = field.getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	/**
	 * Original size rebuilt as filled plus remaining; e.g. CumQty 30 and LeavesQty 70 give 100,
	 * then rounded half-even to the product's size decimals.
	 */
	private Size calculateSize(ExecutionReport message, String pid) {

		int cantDecimales = 0;
		Size size = Size.ZERO;

		// Compute size from CumQty and LeavesQty fields
		BigDecimal filled = BigDecimal.ZERO;
		BigDecimal leaves = BigDecimal.ZERO;

		filled = getCumQty(message);
		leaves = getLeavesQty(message);
		
		BigDecimal sizeBg = leaves.add(filled);

		IProduct prod = getProduct(pid);
		if (prod != null) {
			cantDecimales = prod.getSizeDecimalPlaces();
		}

		sizeBg = sizeBg.setScale(cantDecimales, BigDecimal.ROUND_HALF_EVEN);

		size = new Size(sizeBg);

		return size;
	}

	private long getExpireDate(ExecutionReport message) {
		long expDateLong = 0; // date in milliseconds

		try {
			ExpireDate field = new ExpireDate();
			if (message.isSet(field)) {
				message.get(field);
				String expDateStr = field.getValue();
				expDateLong = parseExpireDate(expDateStr);
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		} catch (ParseException e) {
			log.error("", e);
		}

		return expDateLong;
	}

	/**
	 * Parses with the thread's yyyyMMdd formatter, giving midnight in the JVM's default time zone
	 * as epoch milliseconds.
	 */
	private long parseExpireDate(String expireDateStr) throws ParseException {
		SimpleDateFormat format = getSettleDateFormat();
		java.util.Date date = format.parse(expireDateStr);
		return date.getTime();
	}

	/**
	 * A null or empty id skips the lookup. An unknown id is logged, and a localized status message
	 * is published later on the Swing event thread; both cases return null.
	 */
	private com.norvidor.client.arch.common.Account findAccountFor(final String accountId) {

		com.norvidor.client.arch.common.Account myAccount = null;
		if (accountId != null && accountId.length() > 0) {

			try {
				UserAccountsManager aService = ServiceManager.getInstance().getService(
						UserAccountsManager.class);
				myAccount = aService.getAccountByID(accountId);
			} catch (UnAvailableServiceException e) {
				log.error("", e);
			} catch (NoSuchAccountException e) {
				log.error("", e);
				SwingUtilities.invokeLater( new Runnable() {
					public void run() {
						String message = String.format(Lang.instance().getLocalString(I18N.error_unknownAccount),accountId);
						InternalEventService.getInstance().publish(new StatusMessageEvent(message));
					}
				});
			}
		}

		return myAccount;
	}

	/**
	 * Reject text from Text, or a fixed default when the tag is absent.
	 */
	private String getText(ExecutionReport msg) {
		String result = " Orden Rechazada";
		try {
			Text text = new Text();
			if (msg.isSet(text)) {
				result =  msg.get(text).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	/**
	 * Symbol from the Instrument component, or null if either is missing.
	 */
	private String getPid(ExecutionReport message) {
		String pcode = null;
		try {
			Instrument inst = new Instrument();
			message.get(inst);
			Symbol symbol = new Symbol();
			inst.get(symbol);
			pcode = symbol.getValue();
		} catch (FieldNotFound e) {
			log.debug(e);
		}
		return pcode;
	}

	private ActionType getActionType(ExecutionReport message) {
		ActionType aType = null;
		try {
			Side side = new Side();
			message.get(side);
			if (side.getValue() == Side.BUY) {
				aType = BuyAction.getInstance();
			} else if (side.getValue() == Side.SELL) {
				aType = SellAction.getInstance();
			}
		} catch (FieldNotFound e) {
			log.info(e);
		}
		return aType;
	}

	/**
	 * Defaults to the FIX value of DAY when TimeInForce is absent.
	 */
	private char getTIF(ExecutionReport message) {
		char tifChar = TIF.DAY.getFixValue();
		try {
			TimeInForce tif = new TimeInForce();
			message.get(tif);
			tifChar = tif.getValue();
		} catch (FieldNotFound e) {
			log.info(e);
		}
		return tifChar;
	}

	/**
	 * Statuses that getCancelation leaves as they are instead of cancelling.
	 */
	private boolean statusIsTerminal(Status status) {
		return status.equals(PartiallyExecuted.getInstance()) || status.equals(Filled.getFilledInstance())
				|| status.equals(Out.getInstance());
	}

	/**
	 * An unconfirmed order is activated first so that cancel() starts from an active state; an
	 * order that is already terminal keeps its status.
	 */
	private OutOrderResponseEvent getCancelation(ExecutionReport msg, TradeOrder to) throws UnConsistentStateException {
		if (to.getStatus().equals(UnConfirmed.getInstance())) {
			to.activate();
		}
		if (! statusIsTerminal(to.getStatus())) {
			to.cancel();
		}
		return new OutOrderResponseEvent(to);
	}

	/**
	 * Same activation step as getCancelation, then the order is suspended unconditionally.
	 */
	private SuspendedOrderResponseEvent getSuspension(ExecutionReport msg, TradeOrder to)
			throws UnConsistentStateException {
		if (to.getStatus().equals(UnConfirmed.getInstance())) {
			to.activate();
		}
		to.suspend();
		return new SuspendedOrderResponseEvent(to);
	}

	/**
	 * Each fill takes the next id from fillsId and is flagged as a replace when ExecType is '5'.
	 */
	private FillEvent getFillEvent(ExecutionReport msg, TradeOrder to, String pid) {
		return new FillEvent(getFill(msg, to, fillsId.getAndIncrement(), pid), isReplace(msg));
	}

	private boolean isReplace(ExecutionReport msg) {
			char execType = getExecType(msg);
			return (execType == '5');
	}
	
	/**
	 * Each field is read on its own: a missing LastQty or LeavesQty leaves that size null, a
	 * missing LastPx gives Price.ZERO, and a missing ExecID leaves the external id "-1". The fill
	 * time comes from ServerClock, not from the report.
	 */
	private Fill getFill(ExecutionReport msg, TradeOrder to, int fillId, String pid) {

		int cantDecimalesSize = 0;
	
		IProduct prod = null;

		prod = getProduct(pid);

		if (prod != null) {
			cantDecimalesSize = prod.getSizeDecimalPlaces();
		}

		String contraBroker = getContraBroker(msg);
		
		BigDecimal sizeBg = null;
		BigDecimal price = null;
		Size size = null;
		Size leavesSize = null;

		String externalId = "-1";
		try {
			ExecID fillID = new ExecID();
			msg.get(fillID);
			externalId = fillID.getValue();

		} catch (FieldNotFound t) {
			log.info(t);
		}
		
		try {
			LastQty sizeO = new LastQty();
			msg.get(sizeO);
			sizeBg = sizeO.getValue();
			sizeBg = sizeBg.setScale(cantDecimalesSize, BigDecimal.ROUND_HALF_EVEN);
			size = new Size(sizeBg);
		} catch (FieldNotFound e) {
			log.info(e);
		}

		try {
			LeavesQty sizeO = new LeavesQty();
			msg.get(sizeO);
			sizeBg = sizeO.getValue();
			sizeBg = sizeBg.setScale(cantDecimalesSize, BigDecimal.ROUND_HALF_EVEN);
			leavesSize = new Size(sizeBg);
		} catch (FieldNotFound e) {
			log.info(e);
		}
		
		Price pr = Price.ZERO;
		try {
			LastPx priceFld = new LastPx();
			msg.get(priceFld);
			price = priceFld.getValue();
			pr = new Price(price);
			pr = prod.newPriceWithProductScale(pr);
		} catch (FieldNotFound e) {
			log.info(e);
		}

		SimpleOrder spo = (SimpleOrder) to;
		if (spo.getAccountId() == null) {
			log.info("FixFillEvent: AccountId null");
		}
		if (spo.getClientOrderID() == null) {
			log.info("FixFillEvent: OrderID null");
		}
		
		Fill newFill = new Fill(fillId, ServerClock.getInstance().getDate(), size, pr, spo.getClientOrderID(),
				spo.getMarket(), spo.getAccountId(), leavesSize);
		newFill.setTradeOrder(to);
		newFill.setProduct(pid);
		newFill.setExternalId(externalId);
		if (null != contraBroker) {
			log.info("Contrabroker : " + contraBroker);
			newFill.setContraBroker(contraBroker);
		}
		// Marks fills that arrived as part of a mass status reply.
		newFill.setOrderStatus(msg.isSetMassStatusReqID());

		return newFill;
	}

	/**
	 * ClOrdID is required here. A New, partially filled or filled order that is not yet
	 * cancellable is activated, and a reject gets a fresh Rejected status; the single order is
	 * wrapped in a list for the event.
	 */
	private OrderByUserResponseEvent updateOrder(ExecutionReport msg, TradeOrder to) throws FieldNotFound,
	UnConsistentStateException, FieldConvertError {
		OrdStatus status = getOrderStatusFld(msg);
		ClOrdID orderId = new ClOrdID();
		msg.get(orderId);

		if ((status.getValue() == OrdStatus.NEW || status.getValue() == OrdStatus.PARTIALLY_FILLED || status.getValue() == OrdStatus.FILLED)  && !to.isCancellable()) {
			to.activate();
		}

		if (status.getValue() == OrdStatus.REJECTED ) {
			to.setStatus( new Rejected("") );
		}

		ArrayList<TradeOrder> orders  = new ArrayList<TradeOrder>();
		orders.add(to);
		return new OrderByUserResponseEvent(orders);
	}

	/**
	 * Activates an unconfirmed order on OrdStatus New, sets Replaced on OrdStatus Replaced, and
	 * returns an AddOrderResponseEvent linked to oldOrder, which may be null.
	 */
	private GenericEvent getConfirmation(ExecutionReport msg, TradeOrder to, String orderId, TradeOrder oldOrder)
			throws UnConsistentStateException, FieldNotFound {
		OrdStatus status = getOrderStatusFld(msg);

		// check if this is a confirmation or a move to out.
		if (status.getValue() == OrdStatus.NEW && to.getStatus().equals(UnConfirmed.getInstance())) {
			to.activate();
		}

		if (status.getValue() == OrdStatus.REPLACED){
			to.setStatus( Replaced.getInstance());
		}

		AddOrderResponseEvent resp = new AddOrderResponseEvent(to);
		resp.setOldOrder(oldOrder);
		return resp;
	}

	/**
	 * Text falls back to the localized rejection message and Account to the order's account id.
	 * Any Throwable is logged and null is returned, in which case the caller adds a null event.
	 */
	private ExceptionEvent getFixExceptionEvent(ExecutionReport msg, TradeOrder to, TradeOrder oldOrder) {
		try {
			Text text = new Text();
			try {
				msg.get(text);
			} catch (FieldNotFound noText) {
				text.setValue(Lang.instance().getLocalString(I18N.error_orderRejected));
			}

			Account accountId = new Account();
			try {
				msg.get(accountId);
			} catch (FieldNotFound noText) {
				accountId.setValue(to.getAccountId());
			} catch (Throwable runtime) {
				accountId.setValue(to.getAccountId());
			}

			OrderRejectedException ex = new OrderRejectedException(to.getClientOrderID(), text.getValue(), -1, 0);
			ExceptionEvent event = new ExceptionEvent(ex, accountId.getValue());

			if ( oldOrder != null ) {
				event.setOrigClOrdID( oldOrder.getClientOrderID() );
			}

			return event;
		} catch (Throwable t) {
			log.error(t);
		}
		return null;
	}

}
