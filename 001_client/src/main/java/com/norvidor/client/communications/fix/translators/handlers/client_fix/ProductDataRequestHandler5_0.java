/*
 * Builds FIX 5.0 product data requests, choosing the message by event type. A symbol-list event
 * becomes MarketDataRequests grouped by each product's segment, and large segments are split
 * across several requests by a rough size estimate. A security status event becomes one fixed
 * SecurityStatusRequest. Any other event becomes a SecurityListRequest for one symbol or, for "*",
 * for all securities. Every request subscribes to snapshot plus updates.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDataRequestEvent;
import com.norvidor.client.events.external.ProductRequestBySymbolEvent;
import com.norvidor.client.events.external.SecurityStatusRequestEvent;
import com.norvidor.client.util.DevUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.field.AggregatedBook;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDataType;
import quickfix.field.MarketDepth;
import quickfix.field.SecurityListRequestType;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityStatusReqID;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.Message;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.SecurityStatusRequest;

public class ProductDataRequestHandler5_0 extends ClientTranslatorHandler
{

	/**
	 * Upper bound on the estimated size of one MarketDataRequest; the symbol loop starts a new
	 * request once the running estimate goes past it.
	 */
	public static final int MAX_MESSAGE_SIZE = 10000;
	private static final Log log = LogFactory.getLog(ProductDataRequestHandler5_0.class);

	/**
	 * Lets newMessage reset the running size estimate that the caller's loop keeps adding to,
	 * which a plain int argument could not do.
	 */
	private class IntHolder {
		public int value = 0;
	}
	
	@Override
    public Message[] getFixMessages(GenericEvent event)
    {
        Message[] resp = null;
        
        if (event instanceof ProductRequestBySymbolEvent) {
        	resp = getMessage((ProductRequestBySymbolEvent) event);
        }
        else if(event instanceof SecurityStatusRequestEvent) {
        	resp = getSecurityStatusRequest();
        }
        else {
            // Any event that is neither of the two types above is cast here, so an unexpected type
            // throws ClassCastException.
            resp = getMessage((ProductDataRequestEvent)event);
        }
        
        return resp;
    }

	private Message[] getSecurityStatusRequest()
	{
		SecurityStatusRequest msg = new SecurityStatusRequest();
		// The request id and the symbol are fixed values, so every status request built here is
		// identical.
		msg.set(new SecurityStatusReqID("SSR1"));
		msg.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
		msg.set(new Symbol("[N/A]"));
		Message[] resp = new Message[1];
		resp[0] = msg;
		return resp;
	}

	private Message[] getMessage(ProductDataRequestEvent evt)
	{
		Message[] msg = null;
		String symbol=evt.getSymbol();
		String exchangeCode = evt.getSegmentId();

		msg=getSecurityListRequest(symbol, exchangeCode);
		
		return msg;
	}

	private Message[] getSecurityListRequest(String symbol, String market) {
		Message[] resp = null;
		// The symbol must not be null. "*" asks for every security and sets no Symbol field; any
		// other value goes to a symbol-typed request.
		if(symbol.equals("*")) {
			SecurityListRequest msg = new SecurityListRequest();
			msg.set(new SecurityReqID("01"));
			msg.set(new Text("INC"));
			// 4 = all securities
			msg.set(new SecurityListRequestType(4));
			msg.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
			resp = new Message[1];
			resp[0] = msg;
		}
		else {
			resp = getSecurityListRequestMessageFor(symbol, market);
		}
		return resp;
	}

	private Message[] getSecurityListRequestMessageFor(String symbol, String market) {
		Message[] resp=new Message[1];
		SecurityListRequest msg = new SecurityListRequest();
		msg.set(new Symbol(symbol));
		msg.set(new SecurityReqID("01"));
		msg.set(new SecurityListRequestType(SecurityListRequestType.SYMBOL));
		msg.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
		resp[0]=msg;
		return resp;
	}

	/**
	 * Creates a MarketDataRequest, appends it to resp and resets the size estimate. The caller
	 * keeps adding symbols to the returned request and still gets every request built. The
	 * entry-type list is the same each time, except for one extra type that is added only outside
	 * wip mode.
	 */
	private MarketDataRequest newMessage(
			IntHolder counter, String reqId, List<Message> resp) {
		MarketDataRequest mktDataReq=new MarketDataRequest();
		mktDataReq.set(new MDReqID(reqId));
		mktDataReq.set(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
		mktDataReq.set(new MarketDepth(1));
		mktDataReq.set(new MDUpdateType(0));
		mktDataReq.set(new AggregatedBook(true));
		
		// One group object is reused: each set replaces its entry type and each addGroup appends
		// another repeating entry, in the order written.
		MarketDataRequest.NoMDEntryTypes EntryTypeGroup = new MarketDataRequest.NoMDEntryTypes();
		EntryTypeGroup.set(new MDEntryType(MDEntryType.BID));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('2'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('6'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('4'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('8'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('7'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('5'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('1'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('B'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('C'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('w'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('x'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('Q'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('3'));
		mktDataReq.addGroup(EntryTypeGroup); 

		EntryTypeGroup.set(new MDEntryType('u'));
		mktDataReq.addGroup(EntryTypeGroup); 

		if(!DevUtils.wipMode())
		{
			EntryTypeGroup.set(new MDEntryType('W'));
			mktDataReq.addGroup(EntryTypeGroup); 
		}
		mktDataReq.set(new MarketDataType('D'));
		// rough size of the fixed part of the request
		counter.value = 260;
		resp.add(mktDataReq);
		return mktDataReq;
	}
	
	/**
	 * Groups symbols by their product's segment name and keeps input order within a segment.
	 * Symbols with no product are logged and dropped, so a list of only unknown symbols gives an
	 * empty map and no requests. For example, A and C in segment X with B in Y give X:[A,C] and
	 * Y:[B]. Since the map is a HashMap, the order of segments is not fixed.
	 */
	protected Map<String, List<String>> sortSymbolsBySegment(Collection<String> symbols)
	{
	    Map<String, List<String>> symbolsBySegment = new HashMap<String, List<String>>();
	    
	    for (String symbol : symbols) {
	        IProduct prod = getProductBy(symbol);
	        if (prod != null) {
	            List<String> list = symbolsBySegment.get(prod.getSegmentName());
	            if (list == null) {
	                list = new LinkedList<String>();
	                symbolsBySegment.put(prod.getSegmentName(), list);
	            }
	            list.add(symbol);
	        } else {
	            log.error("Could not retrieve instrument for pid " + symbol);
	        }
	    }
	    
	    return symbolsBySegment;
	}
	
	private Message[] getMessage(ProductRequestBySymbolEvent evt)
	{
		List<Message> resp = new ArrayList<Message>();
		
		Map<String, List<String>> symbolsBySegment = sortSymbolsBySegment(evt.getSymbols());
		
		// Each segment starts its own request, so symbols from two segments never share a request;
		// all requests carry the event's request id.
		for (List<String> segmentSymbols : symbolsBySegment.values()) {
		    
		    IntHolder counter = new IntHolder();
		    MarketDataRequest mktDataReq = newMessage(counter, evt.getReqId(), resp);
		    
		    // The awaited snapshot is registered once per segment under the same request id, not
		    // again for requests added when a segment is split.
		    FixMessageResponseManager.getInstance().addSnaphotResponseAwaited(evt.getReqId());
		    
		    for(String symbol : segmentSymbols) {
		        MarketDataRequest.NoRelatedSym RelatedSymGroup = new MarketDataRequest.NoRelatedSym();
		        RelatedSymGroup.set(new Symbol(symbol));
		        mktDataReq.addGroup(RelatedSymGroup);
		        
		        // 4 + symbol length is a rough per-symbol size estimate, slightly on the high side
		        counter.value += (4 + symbol.length());
		        
		        // With six-character symbols each adds 10 to the starting 260, so the estimate
		        // first passes 10000 at the 975th symbol (260 + 9750 = 10010). That symbol stays
		        // in the current request and the next ones go to the new request.
		        if(counter.value > MAX_MESSAGE_SIZE) {                  
		            mktDataReq = newMessage(counter, evt.getReqId(), resp);
		        }
		    }
		}
		
		return resp.toArray(new Message[0]);
	}
	
}
