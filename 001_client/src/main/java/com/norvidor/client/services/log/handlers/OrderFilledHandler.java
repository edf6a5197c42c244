/*
 * Writes log records for order fills. processEvent takes a FillEvent and skips fills whose order
 * has a secondary order id. It passes the fill's order, price, size and execution id to
 * logFillOperation, which builds an executed-fill record for plain fills or a bid or offer
 * accepted record for replace fills. For replace fills it then also logs the record from
 * getNewLogRecord, which describes the new order using the replaced order's price and size.
 * Records go to the LogManager held by the base class, and failures stop in processEvent, where
 * they are only logged.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.OrderOperation;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.misc.OperationMapper;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.BidAcceptedLogRecord;
import com.norvidor.client.services.log.records.HitAcceptedLogRecord;
import com.norvidor.client.services.log.records.OfferAcceptedLogRecord;
import com.norvidor.client.services.log.records.OrderFilledLogRecord;
import com.norvidor.client.services.log.records.TakeAcceptedLogRecord;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderFilledHandler extends OrderHandler {
	
	/**
	 * Static logger that hides the instance logger inherited from OrderHandler, so every log call
	 * in this class goes through it.
	 */
	private static final Log log = LogFactory.getLog(OrderFilledHandler.class);

	public OrderFilledHandler(LogManager manager) {
		lm = manager;
	}
	@Override
	public void processEvent( GenericEvent event ) throws ApplicationException {
		try	{
			FillEvent fillEvent = (FillEvent) event;
			Fill fill = fillEvent.getFill();
			// Fills on orders that carry a secondary order id produce no record at all, neither
			// the fill record nor the replacement record.
			if( fill.getTradeOrder().getSecondaryOrderId() != null )
				return;
			Size fillSize = fill.getSize();
			Price fillPrice = fill.getPrice();
			logFillOperation(
					fill.getTradeOrder(),
					event.getClass(),
					((FillEvent)event).isReplace(),
					fillPrice,
					fillSize,
					fill.getExternalId() );

			// The replacement record is logged after the fill record, so the fill comes first in
			// the log.
			if( fillEvent.isReplace() ) {
				AbstractLogRecord newRecord = getNewLogRecord(fill.getTradeOrder(), fillEvent.getOldOrder());
				logEventFrom(newRecord);
			}
		} catch( Throwable t ) {
			// Any error, including ApplicationException from the helpers, is logged and swallowed
			// here, so the declared throws clause is never reached and event dispatch goes on.
			log.error(t, t);
		}
	}
	
	/**
	 * Looks up an order by client order id through the order service; a ServiceException leaves
	 * the result null instead of propagating. The lock is on this handler instance.
	 */
	protected synchronized TradeOrder getStoredTradeOrderByClOrderID( String clOrderId )
	{
		TradeOrder order = null;
		try
		{
			OrderService oService = ServiceManager.getInstance().getService( OrderManager.class );
			order = oService.getOrderByClOrdId( clOrderId );
		}
		catch( ServiceException se )
		{
			// It will be null
		}

		return order;
	}	
	
	
	private void logFillOperation(
			TradeOrder order,
			Class<? extends GenericEvent> eventType,
			boolean isReplace,
			Price fillPrice,
			Size fillSize,
			String execId) throws ApplicationException {
		AbstractLogRecord  logRecord = null;
		try {
			// A zero-quantity fill logs nothing: a size of 0 returns before any record is built.
			if( fillSize.getQty( ).compareTo( BigDecimal.ZERO ) == 0 ) {
				return;
			}

			// Action types are compared by identity against the BuyAction and SellAction
			// singletons below.
			ActionType actionType = ((SimpleOrder) order).getActionType();

			String pCode = order.getProductCode();
			Segment segment = AbstractLogRecord.getSegment(pCode);
			LoggedOperation operation = null;
			String orderId = order.getServerOrderID();
			String price = fillPrice.toString();
			Date time = new Date( order.getStamp() );

			// Plain fills record the fill's own price and size; an action type that is neither buy
			// nor sell leaves the operation null.
			if ( !isReplace ) {
				if (actionType == BuyAction.getInstance()) {
					operation = LoggedOperation.BUY;
				} else if (actionType == SellAction.getInstance()) {
					operation = LoggedOperation.SELL;
				}
				logRecord = new OrderFilledLogRecord(time,
						segment,
						pCode,
						price,
						fillSize.toString(),
						operation,
						getAccountDescription( order.getAccountId() ),
						execId,
						orderId );
			}
			else {
				// For replace fills the record shows the order's full size and price text instead
				// of the fill values, and the account's toString instead of the looked-up account
				// name.
				String size = ((SimpleOrder) order).getSize().toString();
				price = ((SimpleOrder) order).getPriceAsText();
				String account = order.getAccount().toString();
				
				OrderOperation orderOp = ((SimpleOrder)order).getOperationType();
				operation = OperationMapper.getLoggedOperation(orderOp);
				String iceberg = ((SimpleOrder) order).isIceberg() ? ((SimpleOrder) order).getDisplayQuantity().toString() :"";
				
				// Sell orders give an offer accepted record and buy orders a bid accepted record;
				// the stop price and client order id slots are left empty.
				if (actionType == SellAction.getInstance()) {
					logRecord = new OfferAcceptedLogRecord(
							time,
							segment,
							pCode, 
							price, 
							"",
							size,
							operation, 
							account, 
							"", 
							orderId,
							iceberg,
							order.getWorkingIndicator());
				} else if (actionType == BuyAction.getInstance()){
					logRecord = new BidAcceptedLogRecord(
							time,
							segment,
							pCode, 
							price, 
							"",
							size,
							operation, 
							account, 
							"", 
							orderId,
							iceberg,
							order.getWorkingIndicator());
				}
			}
			logEventFrom( logRecord );
		} catch(NullPointerException npe) {
			// A NullPointerException anywhere above, for example a fill without a price, is logged
			// and the fill is skipped; any other exception is wrapped in ApplicationException.
			log.error(npe,npe);
		} catch(Exception e) {
			throw new ApplicationException(e);
		}
	}
	/**
	 * Builds, without logging it, the record for the order that took effect after a replace.
	 * Values come from the new order, except price and size, which come from oldOrder when one is
	 * given.
	 */
	protected AbstractLogRecord getNewLogRecord(TradeOrder order, TradeOrder oldOrder) throws ApplicationException {
		
		String size = "";
		String price = "";
		String stopPrice = "";
	
		SimpleOrder so = (SimpleOrder) order;
		ActionType actionType = so.getActionType();
		
		String pCode = order.getProductCode();
		Segment segment = AbstractLogRecord.getSegment(pCode);
		String clOrdId = order.getClientOrderID();
		String serverOrderId = order.getServerOrderID();
		price = so.getPriceString( );
		stopPrice = so.getStopPriceString();
		size = so.getSize().toString();
		String accountId = order.getAccountId();
		String accountDesc = "";
		
		try
		{
			// Unlike getAccountDescription, this does not tolerate a missing account: any
			// ServiceException becomes an ApplicationException.
			UserAccountsManager accountService = ServiceManager.getInstance().getService( UserAccountsManager.class );
			
			Account account = accountService.getAccountByID(accountId);
			
			accountDesc = account.getName();
		}
		catch (ServiceException e)
		{
			throw new ApplicationException(e);
		}


		// Price comes from getPriceAsText on the old order, but from getPriceString on the new
		// one.
		if (oldOrder != null) {
			SimpleOrder oldSo = (SimpleOrder)oldOrder;
			price = oldSo.getPriceAsText();
			size = oldSo.getSize().toString();
		}

		Date time = new Date (order.getStamp());
		LoggedOperation operation = null;
		AbstractLogRecord logRecord = null;
	
		boolean wi = order.getWorkingIndicator();
		
		OrderOperation orderOp = so.getOperationType();
		operation = OperationMapper.getLoggedOperation(orderOp);
		String iceberg = getDisplayQuantity(so);
		
		
		// Market take and market-to-limit take operations get a take accepted record that carries
		// the client order id and no stop price; the two hit operations are treated the same way
		// with a hit accepted record.
		if (operation == LoggedOperation.MARKET_TAKE || operation == LoggedOperation.MARKET_TO_LIMIT_TAKE) {
			logRecord = new TakeAcceptedLogRecord(
					time,
					segment,
					pCode, 
					price, 
					size,  
					operation, 
					accountDesc, 
					clOrdId,
					serverOrderId,
					wi);
		} else if (operation == LoggedOperation.MARKET_HIT || operation == LoggedOperation.MARKET_TO_LIMIT_HIT) {
			logRecord = new HitAcceptedLogRecord(
					time,
					segment,
					pCode, 
					price, 
					size, 
					operation,
					accountDesc, 
					clOrdId,
					serverOrderId,
					wi
			);
		} else {
			// All other operations are split by side; these records carry the stop price, the
			// display quantity and, when a replaced order exists, its server order id.
			if (actionType == SellAction.getInstance()) {
				OfferAcceptedLogRecord oa = new OfferAcceptedLogRecord(
						time,
						segment,
						pCode, 
						price, 
						stopPrice, 
						size, 
						operation,
						accountDesc,
						"", 
						serverOrderId,
						iceberg,
						order.getWorkingIndicator());
				if (oldOrder != null) {
					oa.setReplacedServerOrderId(oldOrder.getServerOrderID());
				}
				logRecord = oa;
			} else if (actionType == BuyAction.getInstance()){
				BidAcceptedLogRecord ba = new BidAcceptedLogRecord(
						time,
						segment,
						pCode, 
						price, 
						stopPrice, 
						size, 
						operation,
						accountDesc, 
						"", 
						serverOrderId,
						iceberg,
						order.getWorkingIndicator());
				if (oldOrder != null) {
					ba.setReplacedServerOrderId(oldOrder.getServerOrderID());
				}
				logRecord = ba;
			}
		}
		
		// Null when the operation is neither a take nor a hit and the action type is neither buy
		// nor sell.
		return logRecord;

	}
}
