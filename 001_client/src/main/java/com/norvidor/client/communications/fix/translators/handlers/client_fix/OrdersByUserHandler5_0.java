/*
 * Builds one OrderMassStatusRequest with a fresh request ID and type 7. External requests are
 * tagged with the security group "external". Internal requests, and every request in OMS mode,
 * have their ID registered with the response manager before the request is returned.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.OrdersByUserEvent;
import com.norvidor.client.lifecycle.ClientMainline;

import quickfix.field.MassStatusReqID;
import quickfix.field.MassStatusReqType;
import quickfix.field.SecurityGroup;
import quickfix.fix50.Message;
import quickfix.fix50.OrderMassStatusRequest;

public class OrdersByUserHandler5_0 extends ClientTranslatorHandler {


	public Message[] getFixMessages(GenericEvent event) {

		OrdersByUserEvent ev = (OrdersByUserEvent)event;

		OrderMassStatusRequest[] requests = new OrderMassStatusRequest[1];

		OrderMassStatusRequest orderMassStatusRequest = new OrderMassStatusRequest();

		// Double.toString turns the next ID into text with a decimal part, e.g. 5 becomes "5.0",
		// and that exact string must match on registration.
		final String omStatusReqId = Double.toString(FixMessageResponseManager.getInstance().getNextOrderMassStatusRequestId() );

		MassStatusReqID reqid = new MassStatusReqID( omStatusReqId  );

		orderMassStatusRequest.set(reqid);

		int reqType = 7;

		MassStatusReqType type = new MassStatusReqType(reqType);

		orderMassStatusRequest.set(type);

		// Only non-internal requests are limited to the "external" security group.
		if(! ev.isInternal())
		{

			SecurityGroup security = new SecurityGroup("external");
			orderMassStatusRequest.set(security);

		}

		requests[0] = orderMassStatusRequest;

		// Registration uses the same string that was set as MassStatusReqID above.
		if(ev.isInternal() || ClientMainline.oms())
		{
			FixMessageResponseManager.getInstance().addOrderStatusResponse(omStatusReqId);
		}

		return requests;

	}

}
