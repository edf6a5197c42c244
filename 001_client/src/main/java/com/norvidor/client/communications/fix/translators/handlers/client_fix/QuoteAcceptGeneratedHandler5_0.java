/*
 * Accepts a quote by turning the accept event into one FIX 5.0 NewOrderSingle of the
 * previously-quoted order type that references the quote's id. Account, client order id and
 * quantity come from the event. Symbol and exchange code come from the quoted product and its
 * segment, and the order's side is the opposite of the quoted side.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptGeneratedEvent;
import com.norvidor.client.events.GenericEvent;

import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.QuoteID;
import quickfix.field.SecurityExchange;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;

/**
 * This handler handles <b>QuoteAcceptGeneratedEvent</b>s
 * 
 */
public class QuoteAcceptGeneratedHandler5_0 extends ClientTranslatorHandler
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
    QuoteAcceptGeneratedEvent accept = (QuoteAcceptGeneratedEvent) event;

    Message[] result = new Message[1];    
    result[0] = buildNewSingleOrder(accept);

    return result;

  }

  /**
   * The event's quote, that quote's product and the product's segment must all be present, since
   * each is read without a null check. The order is stamped with the time it is built.
   */
  private NewOrderSingle buildNewSingleOrder(QuoteAcceptGeneratedEvent event)
  {
    NewOrderSingle result = new NewOrderSingle();
    
    result.set(new Account(event.getAccount()));
    result.set(new ClOrdID(event.getClOrdID()));
    result.set(new OrderQty(event.getSize().getQty()));
    // 'D' = previously quoted
    result.set(new OrdType('D'));
    result.set(new QuoteID(event.getQuote().getQuoteID()));
    
    // A quote side of BID gives a sell order and any other side gives a buy, so accepting a bid
    // means selling into it and accepting an offer means buying.
    ActionType actionType = event.getSide() == PriceType.BID ? SellAction.getInstance()
        : BuyAction.getInstance();
    result.set(new Side(actionType.getActionFixCode()));

    result.set(new Symbol(event.getQuote().getProduct().getId()));

    result.set(new TransactTime());
    
    Segment segment = event.getQuote().getProduct().getSegment();
    result.set(new SecurityExchange(segment.getExchangeCode()));

    return result;
  }

}
