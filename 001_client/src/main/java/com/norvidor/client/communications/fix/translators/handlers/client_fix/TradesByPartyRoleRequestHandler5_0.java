/*
 * Base for the handlers that build a FIX 5.0 TradeCaptureReportRequest filtered by party.
 * getFixMessages first builds the shared body from the event's request ID, operation type and
 * segment. It then calls the subclass's addPartyRoles to add the party group to that same message.
 * Subclasses only decide which party goes in.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradesByRoleRequestEvent;
import com.norvidor.client.util.TradeReportOrigin;

import quickfix.field.SecurityExchange;
import quickfix.field.TradeRequestID;
import quickfix.field.TradeRequestType;
import quickfix.field.TransferReason;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReportRequest;

public abstract class TradesByPartyRoleRequestHandler5_0 extends ClientTranslatorHandler
{
	private OperationTypeToTrdTypeTranslator opTypeTranslator = new OperationTypeToTrdTypeTranslator();

	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		TradesByRoleRequestEvent btEvent = (TradesByRoleRequestEvent) event;
		Message[] resp = new Message[1];
		resp[0] = buildFixMsg( btEvent.getRqId(), 
							   btEvent.getOperationType(),
							   btEvent.getSegmentId() );
		
		// The party group is added after the body is built, so subclasses receive a message whose
		// common fields are already set.
		addPartyRoles( resp[0], event );

		return resp;
	}

	/**
	 * Implementations cast the event to their own event type and add a NoPartyIDs group to the
	 * given message.
	 */
	protected abstract void addPartyRoles( Message message, GenericEvent event );

	private TradeCaptureReportRequest buildFixMsg( String rqId, 
												   OperationType operationType,
												   String exchange )
	{
		TradeCaptureReportRequest result = new TradeCaptureReportRequest();
		result.set( new TradeRequestID( rqId ) );

		// The request ID prefix picks the transfer reason. IDs starting with the OPERATIONS
		// origin's text ask for "TradeCancel" and all others for "AccountDetail". A null ID fails
		// here.
		if( rqId.startsWith( TradeReportOrigin.OPERATIONS.toString() ) )
		{
			result.set( new TransferReason( "TradeCancel" ) );
		}
		else
		{
			result.set( new TransferReason( "AccountDetail" ) );
		}

		result.set( new SecurityExchange(exchange));

		// The trade type filter is optional. It is left off when there is no operation type or
		// when the translator returns null for it.
		if( operationType != null )
		{
			TrdType trdType = opTypeTranslator.translate( operationType );

			if( trdType != null )
			{
				result.set( trdType );
			}
		}

		result.set( new TradeRequestType( TradeRequestType.MATCHED_TRADES_MATCHING_CRITERIA_PROVIDED_ON_REQUEST ) );

		return result;
	}
}
