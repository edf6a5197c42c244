/*
 * Builds one TradeCaptureReportRequest asking for either allocation or give-up trades, using the
 * event's request ID.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ConfirmationAllocationRequestEvent;

import quickfix.field.TradeRequestID;
import quickfix.field.TradeRequestType;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReportRequest;

public class ConfirmationAllocationHandler5_0 extends ClientTranslatorHandler {

	public Message[] getFixMessages(GenericEvent event) throws MessageException {

		ConfirmationAllocationRequestEvent care = (ConfirmationAllocationRequestEvent)event;

		Message[] resp = new Message[1];

		TradeCaptureReportRequest request = new TradeCaptureReportRequest();

		request.set(new TradeRequestType(0));
		request.set(new TradeRequestID(care.getRequestId()));

		TrdType trdType = new TrdType();

		// Allocation is checked first, so an event flagged as both gets 1001. With neither flag
		// set, the TrdType is added without a value.
		if(care.isAllocation()){
			trdType.setValue(1001);
		} else if (care.isGiveup()){
			trdType.setValue(1002);
		}

		request.set(trdType);

		resp[0] = request;

		return resp;
	}
}
