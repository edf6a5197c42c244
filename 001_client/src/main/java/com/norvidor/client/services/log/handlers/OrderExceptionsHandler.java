/*
 * Turns order rejection notifications into rejection log records. processEvent expects an
 * ExceptionEvent that carries an OrderRejectedException. It looks up the rejected order through
 * the OrderManager service and, when the event names an original client order id, also looks up
 * the order being replaced. logOperation then copies the order's price, stop price, size,
 * operation, account name and display quantity into an OrderRejectedLogRecord and hands it to the
 * shared LogManager through logEventFrom. Service lookup failures and a wrong exception type
 * inside the event surface as ApplicationException.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.OrderOperation;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.OrderRejectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.misc.OperationMapper;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.OrderRejectedLogRecord;
import com.norvidor.client.services.orders.manager.OrderManager;

import java.util.Date;

public class OrderExceptionsHandler extends OrderHandler {

	/**
	 * Prefix for the message of a rejected replace request; logOperation appends the replaced
	 * order's server id and a ' | ' separator before the rejection text.
	 */
	private static final String REPLACE_MSG = "Reemplaza a IdOrdenServidor: ";
	
	public OrderExceptionsHandler(LogManager manager) {
		lm = manager;
	}
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// This cast sits outside the try, so an event that is not an ExceptionEvent raises a plain
		// ClassCastException rather than an ApplicationException.
		ExceptionEvent event = (ExceptionEvent) ev;
		try	{
			//A las ordenes por las cuales nos llega una orderRejectedException
			//le sacamos el clOrdID y obtenemos la tradeOrder para loggearla
			OrderRejectedException exe = (OrderRejectedException)event.getException();
			// Orders unknown to the order service are only noted at debug level and produce no log
			// record.
			TradeOrder to = getTradeOrder(exe.getOrderId());
			if(to == null) {
				if(log.isDebugEnabled()) {
					log.debug("No such order '"+exe.getOrderId() + "'");
				}
				return;
			}
			String origClOrdID = event.getOrigClOrdID();
			// Without an original client order id there is no replaced order, and the record gets
			// the bare rejection message.
			TradeOrder oldOrder = origClOrdID != null ? getTradeOrder(origClOrdID) : null;
			logOperation(to, oldOrder, exe.getMessage(), exe.getEventSource());

		} catch(ClassCastException e) {
			throw new ApplicationException(e);
		} catch(ServiceException e) {
			throw new ApplicationException(e);
		}

	}
	/**
	 * Fetches the order manager from the ServiceManager on every call instead of keeping a
	 * reference.
	 */
	private TradeOrder getTradeOrder(String orderId) throws ServiceException {
		OrderManager orderService = ServiceManager.getInstance().getService( OrderManager.class );
		return orderService.retrieveOrderByClOrdID(orderId);
	}
	
	private void logOperation(TradeOrder to, TradeOrder oldOrder, String msg, int eventSource) throws ApplicationException {
		String accountId = to.getAccountId();
		// Expects every rejected order to be a SimpleOrder; any other TradeOrder throws
		// ClassCastException, which processEvent wraps in ApplicationException.
		SimpleOrder so = (SimpleOrder)to;
		OrderOperation operation = so.getOperationType();
		LoggedOperation loggedOperation = OperationMapper.getLoggedOperation(operation);
		String price = so.getPriceString();
		String stopPrice = so.getStopPriceString();
		String accountDesc = getAccountDescription(accountId);
		String iceberg = getDisplayQuantity(so);
		String pCode = so.getProductCode();
		Segment segment = AbstractLogRecord.getSegment(pCode);		
		boolean wi = to.getWorkingIndicator();

		OrderRejectedLogRecord logRecord = new OrderRejectedLogRecord(
				new Date (to.getStamp()),
				segment,
				pCode,
				price,
				stopPrice,
				so.getSize().toString(),
				loggedOperation,
				accountDesc,
				"","",iceberg,wi, eventSource);
		// For example, replaced server id S1 and message 'x' give 'Reemplaza a IdOrdenServidor: S1
		// | x'; a failed lookup of the old order falls through to the plain message.
		if (oldOrder != null) {
			logRecord.setMessage(REPLACE_MSG + oldOrder.getServerOrderID()+" | " + msg);
		} else {
			logRecord.setMessage(msg);
		}
		logEventFrom(logRecord);
	}
}
