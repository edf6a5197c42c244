package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.OrderRejectedException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.services.orders.manager.OrderManager;

 /**
  * Handles exceptions sent by the server about orders, for instance Rejections that 
  * do not include a change on the order state that we must reflect
 * @see OrderUpdatedHandler
 * @see OrderAddedHandler
 * @see OrderFilledHandler
 * 
 */
public class OrderExceptionsHandler extends GenericEventHandler {

	/**
	 * Extends GenericEventHandler directly, not OrderHandler, so processEvent may throw.
	 */
	protected OrderManager orderSrv;

	public OrderExceptionsHandler(OrderManager om) {
		orderSrv = om;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {

		ExceptionEvent evt = (ExceptionEvent)ev;
		// NoSuchOrderException from the lookup is swallowed; other exceptions propagate to the
		// caller.
		try {
			Exception ex = evt.getException();
			if (ex instanceof OrderRejectedException) {
				OrderRejectedException ordRejExc = (OrderRejectedException) ex;
				// Only rejections whose event source is 0 update an order; all others are ignored.
				if (ordRejExc.getEventSource() == 0) {
					String orderId = ordRejExc.getOrderId();
					String reason = getReasonFor(ordRejExc);
					updateOrder(orderId,reason);
				}
			}
		} catch (NoSuchOrderException nsoe) {
			// unknown orders are ignored
		}

	}

	private String getReasonFor(OrderRejectedException ordRejExc) {
		String error = getMessageForCode(ordRejExc.getCxlRejReason());
		String msg = ordRejExc.getMessage();
		String reason = null;
		// The message must be non-null. Code 3 with "late" gives "AlreadyPendingCxl:late"; an
		// empty message gives the code name alone.
		if (!msg.isEmpty()) {
			reason = error + ":" + msg;
		} else {
			reason = error;
		}
		return reason;
	}

	private String getMessageForCode(int reason) {
		// Codes 0 to 7 have names; any other value also maps to "Other".
		switch (reason) {
		case 0:
			return "TooLate";
		case 1:
			return "Unknown";
		case 2:
			return "BrokerOpt";
		case 3:
			return "AlreadyPendingCxl";
		case 4:
			return "UnableToProcess";
		case 5:
			return "OrigOrdModTimeMismatch";
		case 6:
			return "DupClOrdID";
		case 7:
			return "Other";
		default:
			return "Other";
		}
	}

	private void updateOrder(String orderId, String msg ) throws NoSuchOrderException {
		// Throws NoSuchOrderException for an unknown id, which processEvent ignores.
		TradeOrder to = orderSrv.getOrderByClOrdId(orderId);
		// Reasons whose server message, after the code name and ':', starts with "Too late or
		// can't find" leave the order unchanged.
		if (msg != null && !msg.startsWith("Too late or can't find", msg.indexOf(':') + 1)){
			to.setStatus(new Rejected(msg));
			orderSrv.putOrder(to);
		}
	}
}
