/*
 * Turns a generated quote event into a single FIX 5.0 Quote message. The message echoes the
 * originating request's ID and expiry, and carries the quote's own ID, symbol, market and account.
 * Each side of the quote is included only when it has a price.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.arch.quotes.events.external.QuoteGeneratedEvent;
import com.norvidor.client.events.GenericEvent;

import quickfix.field.Account;
import quickfix.field.BidPx;
import quickfix.field.BidSize;
import quickfix.field.OfferPx;
import quickfix.field.OfferSize;
import quickfix.field.QuoteID;
import quickfix.field.QuoteReqID;
import quickfix.field.SecurityExchange;
import quickfix.field.Symbol;
import quickfix.field.ValidUntilTime;
import quickfix.fix50.Message;
import quickfix.fix50.Quote;

public class QuoteGeneratedHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		QuoteGeneratedEvent rfqEvent = (QuoteGeneratedEvent) event;
		QuoteEntry quote = rfqEvent.getQuote();

		Message[] resp = new Message[1];
		resp[0] = buildFixMessage( quote );
		return resp;
	}

	private Quote buildFixMessage( QuoteEntry quote )
	{
		Quote result = new Quote();

		result.set( new QuoteReqID( quote.getRequest().getQuoteReqID() ) );
		result.set( new QuoteID( quote.getQuoteID() ) );
		result.set( new Symbol( quote.getProduct().getId() ) );
		result.set( new SecurityExchange( quote.getProduct().getMarket() ) );
		result.set( new Account( quote.getAccount() ) );

		// A one-sided quote leaves out the missing side entirely. Once a side has a price, its
		// size is read without a check, so it must be set too.
		if( quote.getBidPrice() != null )
		{
			result.set( new BidPx( quote.getBidPrice().getAmount() ) );
			result.set( new BidSize( quote.getBidSize().getQty() ) );
		}

		if( quote.getOfferPrice() != null )
		{
			result.set( new OfferPx( quote.getOfferPrice().getAmount() ) );
			result.set( new OfferSize( quote.getOfferSize().getQty() ) );
		}

		// The validity comes from the originating request's expire time, not from the quote, so
		// every quote for one request shares the same deadline.
		result.set( new ValidUntilTime( quote.getRequest().getExpireTime() ) );

		return result;
	}
}
