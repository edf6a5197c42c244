/*
 * Turns a generated request-for-quote event into a single FIX 5.0 QuoteRequest message. It pulls
 * the request ID, product, size and account from the event's QuoteRequest. These go into one
 * related-symbol repeating group.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestGeneratedEvent;
import com.norvidor.client.events.GenericEvent;

import quickfix.field.Account;
import quickfix.field.OrderQty;
import quickfix.field.QuoteReqID;
import quickfix.field.QuoteType;
import quickfix.field.SecurityExchange;
import quickfix.field.Symbol;
import quickfix.fix50.Message;

public class QuoteRequestGeneratedHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		QuoteRequestGeneratedEvent rfqEvent = (QuoteRequestGeneratedEvent) event;
		QuoteRequest rfq = rfqEvent.getQuoteRequest();

		Message[] resp = new Message[1];
		resp[0] = buildFixMessage( rfq.getQuoteReqID(), 
								   rfq.getProduct().getId(), 
								   rfq.getProduct().getMarket(), 
								   rfq.getSize(), 
								   rfq.getAccount() );
		return resp;
	}

	private quickfix.fix50.QuoteRequest buildFixMessage( String reqID, 
														 String symbol, 
														 String exchange, 
														 Size size, 
														 String account )
	{
		quickfix.fix50.QuoteRequest result = new quickfix.fix50.QuoteRequest();

		result.set( new QuoteReqID( reqID ) );

		// The instrument, account, quantity and quote type go inside the NoRelatedSym group rather
		// than on the message body, so exactly one group entry describes the whole request.
		quickfix.fix50.QuoteRequest.NoRelatedSym noRelatedSym = new quickfix.fix50.QuoteRequest.NoRelatedSym();

		noRelatedSym.set( new Symbol( symbol ) );
		noRelatedSym.set( new Account( account ) );
		noRelatedSym.set( new SecurityExchange( exchange ) );
		noRelatedSym.set( new OrderQty( size.getQty() ) );
		// Under FIX, QuoteType 0 means indicative, so every request sent from here asks for an
		// indicative quote.
		noRelatedSym.set( new QuoteType( 0 ) );

		result.addGroup( noRelatedSym );

		return result;
	}
}
