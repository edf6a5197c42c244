/*
 * Turns an unsubscribe event into a single FIX 5.0 MarketDataRequest that cancels the subscription
 * with the event's ID. It repeats the bid and offer entry types, depth 5 and non-aggregated book.
 * It then lists each of the event's symbols in its own related-symbol group.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.UnsuscribeSymbolEvent;

import quickfix.field.AggregatedBook;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MarketDepth;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.Message;

public class UnsuscribeSymbolHandler5_0 extends ClientTranslatorHandler
{
	@Override
	public Message[] getFixMessages( GenericEvent event )
	{
		UnsuscribeSymbolEvent evt = (UnsuscribeSymbolEvent) event;
		
		String reqId = evt.getSubscriptionId();
		
		Message[] resp = new Message[1];
		MarketDataRequest mktDataReq = new MarketDataRequest();
		mktDataReq.set( new MDReqID( reqId ) );
		// DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST ends the earlier subscription, and the
		// MDReqID above is how it is matched to that subscription.
		mktDataReq.set( new SubscriptionRequestType( SubscriptionRequestType.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST ) );
		// One group object is filled with BID and added, then set to OFFER and added again, to
		// request the two entry types.
		MarketDataRequest.NoMDEntryTypes entryTypeGroup = new MarketDataRequest.NoMDEntryTypes();
		entryTypeGroup.set( new MDEntryType( MDEntryType.BID ) );
		mktDataReq.addGroup( entryTypeGroup );
		entryTypeGroup.set( new MDEntryType( MDEntryType.OFFER ) );
		mktDataReq.addGroup( entryTypeGroup );
		// Under FIX, MarketDepth 5 means the top five price levels.
		mktDataReq.set(new MarketDepth( 5 ));
		mktDataReq.set(new AggregatedBook( false ));
		
		// Each symbol gets a fresh NoRelatedSym group. An empty symbol collection sends the
		// request with no related symbols.
		for(String symbol : evt.getSymbols()) {
			MarketDataRequest.NoRelatedSym relatedSymGroup = new MarketDataRequest.NoRelatedSym();
			relatedSymGroup.set( new Symbol( symbol ) );
			mktDataReq.addGroup( relatedSymGroup );
		}
			
		resp[0] = mktDataReq;
		
		return resp;
	}
}
