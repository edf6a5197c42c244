/*
 * Turns a mass-out event into one FIX 5.0 OrderMassCancelRequest. The request always carries the
 * event's order ID as ClOrdID and the current time. Side, account party, product type and market
 * segment are added only when the event supplies them. Supplying a product type also changes the
 * cancel request type from cancel-all to '4'.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;

import quickfix.field.CFICode;
import quickfix.field.ClOrdID;
import quickfix.field.MarketSegmentID;
import quickfix.field.MassCancelRequestType;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.Side;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.component.Parties;

public class MassiveOutOrderHandler5_0 extends ClientTranslatorHandler {

	public Message[] getFixMessages(GenericEvent event) throws MessageException {
		MassiveOutOrderEvent massiveOutOrderEvent = (MassiveOutOrderEvent)event;
		OrderMassCancelRequest[] requests = new OrderMassCancelRequest[1];
		OrderMassCancelRequest orderMassCancelRequest = new OrderMassCancelRequest();

		char cancelRequestType = MassCancelRequestType.CANCEL_ALL_ORDERS;
		// The product type drives two things: this request type and the CFICode added further
		// down.
		if (massiveOutOrderEvent.getProductType() != null) cancelRequestType = '4'; 
		MassCancelRequestType type = new MassCancelRequestType(cancelRequestType);
		orderMassCancelRequest.set(type );
		
		ClOrdID ordId = new ClOrdID( massiveOutOrderEvent.getOrderId() );
		orderMassCancelRequest.set(ordId );
		orderMassCancelRequest.set( new TransactTime() );
		
		// solveSide returns null for any side other than BUY or SELL, and that null is then passed
		// to set.
		if (massiveOutOrderEvent.getSide() != null) orderMassCancelRequest.set( solveSide(massiveOutOrderEvent));
		if (massiveOutOrderEvent.getAccountId() != null) {
			// The account is sent as a party with a proprietary ID source and role 24.
			Parties.NoPartyIDs parties = new Parties.NoPartyIDs();
			parties.set(new PartyID(massiveOutOrderEvent.getAccountId()));
			parties.set(new PartyIDSource(PartyIDSource.PROPRIETARY_CUSTOM_CODE));
			parties.set(new PartyRole(24));
			orderMassCancelRequest.addGroup(parties);
		}
		if (massiveOutOrderEvent.getProductType() != null) orderMassCancelRequest.set( solveProductType(massiveOutOrderEvent));
		// Only the segment's ID is sent, not the segment object.
		if (massiveOutOrderEvent.getSegment() != null) orderMassCancelRequest.set( new MarketSegmentID(massiveOutOrderEvent.getSegment().getId()));
		
		requests[0] = orderMassCancelRequest;
		return requests;
	}

	private CFICode solveProductType(MassiveOutOrderEvent massiveOutOrderEvent) {
		CFICode cfiCode  = new CFICode();
		// The CFI code string comes entirely from ContractTypeHelper for the event's product type.
		cfiCode.setValue(ContractTypeHelper.getCFICode(massiveOutOrderEvent.getProductType()));
		return cfiCode;
	}

	private Side solveSide(MassiveOutOrderEvent massiveOutOrderEvent) {
		if(com.norvidor.client.util.Side.BUY.equals(massiveOutOrderEvent.getSide())) return new Side( quickfix.field.Side.BUY);
		else if(com.norvidor.client.util.Side.SELL.equals(massiveOutOrderEvent.getSide()))  return new Side( quickfix.field.Side.SELL);
		return null;
	}

}
