/*
 * Turns a product trade-history event into a single FIX 5.0 TradeCaptureReportRequest. The request
 * is for regular matched trades on the event's product symbol, under the event's request ID.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductTradeHistoryRequestEvent;

import quickfix.field.Symbol;
import quickfix.field.TradeRequestID;
import quickfix.field.TradeRequestType;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReportRequest;

public class TradesHistoryRequestHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		ProductTradeHistoryRequestEvent btEvent = (ProductTradeHistoryRequestEvent) event;
		String prodID = btEvent.getProductID();
		Message[] resp = new Message[1];
		resp[0] = buildFixMsg( prodID, btEvent.getRqId() );
		return resp;
	}

	private TradeCaptureReportRequest buildFixMsg( String prodId, String rqId )
	{
		TradeCaptureReportRequest result = new TradeCaptureReportRequest();
		result.set( new TradeRequestID( rqId ) );
		// The trade type is fixed to regular trades, so other trade types are never part of this
		// history request.
		result.set( new TrdType( TrdType.REGULAR_TRADE ) );
		result.set( new TradeRequestType( TradeRequestType.MATCHED_TRADES_MATCHING_CRITERIA_PROVIDED_ON_REQUEST ) );
		result.set( new Symbol( prodId ) );
		return result;
	}
}
