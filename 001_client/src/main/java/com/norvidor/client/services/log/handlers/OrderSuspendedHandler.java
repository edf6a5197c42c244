/*
 * Builds the log record for a suspended order as the getLogRecord override of
 * UpdateOrderLogHandler. It fills an OrderSuspendedLogRecord from the order's product, price,
 * unfilled size, side, account name and display quantity.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.OrderSuspendedLogRecord;

import java.util.Date;

public class OrderSuspendedHandler extends UpdateOrderLogHandler {
	
	public OrderSuspendedHandler(LogManager manager) {
		super(manager);
	}
	@Override
	protected AbstractLogRecord getLogRecord(TradeOrder order, TradeOrder oldOrder) throws ApplicationException {
		
		SimpleOrder so = (SimpleOrder) order;
		String actionType = so.getActionType().getActionName();
		String pCode = order.getProductCode();
		Segment segment = AbstractLogRecord.getSegment(pCode);
		String serverOrderId = order.getServerOrderID();
		String price = so.getPriceString();
		
		// Logs only the part still open: for example, a size of 10 with 4 filled gives 6.
		Size sizeCanceled = ((SimpleOrder)order).getSize().subtract(((SimpleOrder)order).getFilledSize());
		String size = sizeCanceled.toString();
		Date time = new Date(order.getStamp());
		// Any action name other than "BUY" is logged as an offer suspension.
		LoggedOperation operation = actionType.equals("BUY") ? LoggedOperation.BID_SUSPENDED : LoggedOperation.OFFER_SUSPENDED;
		String iceberg = getDisplayQuantity(so);
		// A missing account yields an empty description; oldOrder is not used.
		String accountDesc = getAccountDescription(order.getAccountId());
		return new OrderSuspendedLogRecord(
				time, 
				segment, 
				pCode, 
				price, 			
				size, 
				operation,
				accountDesc,
				"", 
				serverOrderId,
				iceberg);
	}
	
}
