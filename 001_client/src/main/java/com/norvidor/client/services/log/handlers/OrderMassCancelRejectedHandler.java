/*
 * Logs a mass cancel rejection as a record that carries only a timestamp; the event handling comes
 * from UpdateOrderLogHandler, and only getLogRecord is overridden here.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.OrderMassCancelRejectedLogRecord;

import java.util.Date;

public class OrderMassCancelRejectedHandler extends UpdateOrderLogHandler {

	
	public OrderMassCancelRejectedHandler(LogManager manager) {
		super(manager);
	}
	@Override
	protected AbstractLogRecord getLogRecord(TradeOrder order, TradeOrder oldOrder) throws ApplicationException {
		
		// Only the order's stamp is used; oldOrder and every other order field are ignored.
		Date time = new Date(order.getStamp());
		return new OrderMassCancelRejectedLogRecord(time);
	}
	
}
