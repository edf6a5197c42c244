/*
 * Declines a quote by building one FIX 5.0 QuoteResponse of the pass type. Quote id, quantity,
 * symbol and exchange code are all read from the best bid of the event's quote result. The
 * response id and the account come from the event itself.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.events.external.QuoteDeclineGeneratedEvent;
import com.norvidor.client.events.GenericEvent;

import quickfix.field.Account;
import quickfix.field.OrderQty;
import quickfix.field.QuoteID;
import quickfix.field.QuoteRespID;
import quickfix.field.QuoteRespType;
import quickfix.field.SecurityExchange;
import quickfix.field.Symbol;
import quickfix.fix50.Message;
import quickfix.fix50.QuoteResponse;

/**
 * This handler handles <b>QuoteDeclineGeneratedEvent</b>s
 * 
 */
public class QuoteDeclineGeneratedHandler5_0 extends ClientTranslatorHandler
{

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.norvidor.client.communications.fix.translators.handlers.client_fix.ClientTranslatorHandler
   * #getFixMessages(com.norvidor.client.events.GenericEvent)
   */
  @Override
  public Message[] getFixMessages(GenericEvent event)
  {
    QuoteDeclineGeneratedEvent accept = (QuoteDeclineGeneratedEvent) event;

    Message[] result = new Message[1];    
    result[0] = buildQuoteResponse(accept);

    return result;

  }

  private QuoteResponse buildQuoteResponse(QuoteDeclineGeneratedEvent decline)
  {
    QuoteResponse quoteResponse = new QuoteResponse();
    quoteResponse.set(new QuoteRespID(decline.getQuoteRespID()));
    // Only the best bid is used, so the response refers to that one contribution; the quote result
    // must hold a best bid.
    QuoteContribution bb = decline.getQuoteResult().getBestBid();
    quoteResponse.set(new QuoteID(bb.getQuoteID()));
    // 6 = pass
    quoteResponse.set(new QuoteRespType(6));
    // The account is the one from the original request, not one taken from the bid's contribution.
    quoteResponse.set(new Account(decline.getRequestAccount()));
    quoteResponse.set(new OrderQty(bb.getSize().getQty()));
    quoteResponse.set(new Symbol(bb.getProduct().getId()));
    
    Segment segment = bb.getProduct().getSegment();
    quoteResponse.set(new SecurityExchange(segment.getExchangeCode()));
    
    return quoteResponse;
  }

}
