package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Filled;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AddOrderResponseEvent;
import com.norvidor.client.events.internal.OrderResponseEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.AcceptedLogRecord;
import com.norvidor.client.services.log.records.OrderMassCancelRejectedLogRecord;
import com.norvidor.client.services.log.records.OrderOutLogRecord;

/**
 * La clase {@link UpdateOrderLogHandler} maneja los logueos para nuevos mesajes recibidos para actualización de órdenes, 
 * generando los {@link LogRecord} correspondientes.<br>
 * Todos aquellos eventos que deriven de {@link OrderResponseEvent} y que deban loguearse con datos de una orden, deberán extender
 * de esta clase y se debera implementar el metodo {@link #getLogRecord(TradeOrder,TradeOrder)}. La clase concreta implementará <br>
 * la creación del {@link LogRecord} correspondiente.
 */
public abstract class UpdateOrderLogHandler extends OrderHandler {

	public UpdateOrderLogHandler(LogManager manager) {
		lm = manager;
	}

	/**
	 * Only an AddOrderResponseEvent carries a previous order. Every other event yields null, so
	 * getLogRecord must accept a null oldOrder.
	 */
	private TradeOrder getOldOrder(GenericEvent ev) {
		TradeOrder oldOrder = null;
		if (ev instanceof AddOrderResponseEvent) {
			oldOrder = ((AddOrderResponseEvent) ev).getOldOrder();
		}
		return oldOrder;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The event is cast to OrderResponseEvent without a check, so this handler may only
		// receive that type or its subclasses.
		TradeOrder order = ((OrderResponseEvent) ev).getOrder();
		TradeOrder oldOrder = getOldOrder(ev);
		String msg = ((OrderResponseEvent) ev).getMessage();
		AbstractLogRecord lr = getLogRecord(order, oldOrder);
		AbstractLogRecord newOrderLogRec = null;
		if (lr instanceof OrderOutLogRecord) {
			((OrderOutLogRecord) lr).setOperationResult(msg);
		}
		if (lr instanceof OrderMassCancelRejectedLogRecord) {
			((OrderMassCancelRejectedLogRecord) lr).setReason(((OrderResponseEvent) ev).getReason());
		}
		// An accepted add that replaced an existing order and is not yet filled gets a second
		// record, built without the old order, so the new order is also logged on its own. The
		// status is compared by identity with the Filled instance.
		if ((ev instanceof AddOrderResponseEvent) && (lr instanceof AcceptedLogRecord)) {
			if (order.getStatus() != Filled.getFilledInstance()) {
				AddOrderResponseEvent event = (AddOrderResponseEvent) ev;
				if (event.getOldOrder() != null) {
					newOrderLogRec = getLogRecord(order, null);
				}
			}
		}
		// When the subclass returns null, nothing is logged at all. The second record can only
		// exist when the first was an AcceptedLogRecord.
		if (lr != null) {
			logEventFrom(lr);
		} else {
			if (log.isDebugEnabled()) log.debug("Order: " + order + "no puede loguearse!!");
		}
		// The second record is always written after the main one.
		if (newOrderLogRec != null) {
			logEventFrom(newOrderLogRec);
		}
	}

	/**
	 * Metodo abstracto que debe implementar la clase concreta para la creación del {@link LogRecord} segpun el evento de
	 * recepción de nuevo dato.
	 * @param o {@link TradeOrder} puede ser <code>null</code>
	 * @param oldOrder {@link TradeOrder} puede ser <code>null</code>
	 * @return AbstractLogRecord
	 * @throws ApplicationException
	 */
	protected abstract AbstractLogRecord getLogRecord(TradeOrder o, TradeOrder oldOrder) throws ApplicationException;
}
