/*
 * Translates a depth request event into one FIX 5.0 MarketDataRequest for a single symbol on the
 * event's market. It uses the event's request id, chosen book depth and aggregation flag, and
 * subscribes to snapshot plus updates for two entry types.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDepthDataRequestEvent;

import quickfix.field.AggregatedBook;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDataType;
import quickfix.field.MarketDepth;
import quickfix.field.SecurityExchange;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.Message;

public class ProductDepthDataRequestHandler5_0 extends ClientTranslatorHandler
{

  @Override
  public Message[] getFixMessages(GenericEvent event)
  {
    ProductDepthDataRequestEvent evt = (ProductDepthDataRequestEvent) event;
    String rId = evt.getRqId();
    String symbol = evt.getSymbol();
    String market = evt.getSegmentId();
    // This is an Integer that gets unboxed when the depth is set, so a null selection throws
    // NullPointerException.
    Integer marketDepthSelected = evt.getMarketDepthSelected();
    boolean aggregatedBook = evt.isAggregatedBook();

    Message[] resp=new Message[1];
    MarketDataRequest MktDataReq=new MarketDataRequest();

    MktDataReq.set(new MDReqID(rId));
    MktDataReq.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
    MktDataReq.set(new MarketDepth(marketDepthSelected.intValue()));
    MktDataReq.set(new MDUpdateType(0));
    MktDataReq.set(new AggregatedBook(aggregatedBook));

    // The one group object is set and added twice, giving two entry-type entries in the order
    // written.
    MarketDataRequest.NoMDEntryTypes EntryTypeGroup =
        new MarketDataRequest.NoMDEntryTypes();
    EntryTypeGroup.set(new MDEntryType(MDEntryType.BID));
    MktDataReq.addGroup(EntryTypeGroup);

    EntryTypeGroup.set(new MDEntryType('1'));
    MktDataReq.addGroup(EntryTypeGroup);

    MktDataReq.set(new MarketDataType('D'));

    // Symbol and market travel together in one related-symbol entry, so the request names a single
    // instrument on the market taken from the event's segment id.
    MarketDataRequest.NoRelatedSym RelatedSymGroup = new MarketDataRequest.NoRelatedSym();
    RelatedSymGroup.set(new Symbol(symbol));
    RelatedSymGroup.set(new SecurityExchange(market));
    MktDataReq.addGroup(RelatedSymGroup);
    
    resp[0]=MktDataReq;
  
    return resp;
  }

}
