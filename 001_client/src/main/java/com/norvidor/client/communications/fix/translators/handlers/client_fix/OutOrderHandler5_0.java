/*
 * Turns an outgoing-order cancellation event into FIX 5.0 OrderCancelRequest messages, one per
 * CancelTradeOrder in the event's list and in the same order. Each request copies identifiers,
 * size, side, account, symbol and market from the wrapped SimpleOrder. A party entry is added when
 * an originating user is known. For CPX orders a trading-session entry is added, looked up through
 * ProductManager.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.FixUtils;

import java.util.Iterator;
import java.util.List;

import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrderID;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.SecurityExchange;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TradingSessionID;
import quickfix.field.TradingSessionSubID;
import quickfix.field.TransactTime;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.Message;
import quickfix.fix50.OrderCancelRequest;

public class OutOrderHandler5_0 extends ClientTranslatorHandler
{
  @Override
  public Message[] getFixMessages(GenericEvent event)
  {
		OutOrderEvent evt = (OutOrderEvent)event;
		List<CancelTradeOrder> orders = evt.getOrders();
		
		// The array is sized from the list up front and filled through j, so an empty list yields
		// an empty array and no messages.
		OrderCancelRequest[] requests = new OrderCancelRequest[orders.size()];
		int j=0;
		for (Iterator<CancelTradeOrder> i = orders.iterator(); i.hasNext();)
		{		
			OrderCancelRequest cancel = new OrderCancelRequest();
			
			CancelTradeOrder cancelOrder = i.next();
			// Every wrapped trade order must be a SimpleOrder; any other type throws
			// ClassCastException here.
			SimpleOrder simpleOrder = (SimpleOrder)cancelOrder.getTradeOrder();
			
			// Three identifiers go in: the server's order id as OrderID, the cancel's own id as
			// the new ClOrdID, and the original client id as OrigClOrdID.
			cancel.set(new OrderID(simpleOrder.getServerOrderID()));
			cancel.set(new ClOrdID(cancelOrder.getOrderId()));
			cancel.set(new OrigClOrdID(simpleOrder.getClientOrderID()));
			cancel.set(FixUtils.getSizeField(simpleOrder));
			
			cancel.set(new Side(simpleOrder.getActionType().getActionFixCode()));
	
			// A TransactTime built with no argument carries the time this request is built, not
			// the time of the original order.
			cancel.set(new TransactTime());

			String accountId = simpleOrder.getAccountId();
			Account acc=new Account();
			acc.setValue(accountId);
			cancel.set(acc);
		    
			cancel.set(new Symbol(simpleOrder.getProductCode()));
		    cancel.set(new SecurityExchange(simpleOrder.getMarket()));
		    // The party entry is added only when an originating user is set; otherwise the request
		    // has no party group at all.
		    if (simpleOrder.getOriginatingUser() != null) {
		    	ExecutionReport.NoPartyIDs party = new ExecutionReport.NoPartyIDs();
		    	party.set(new PartyIDSource(PartyIDSource.PROPRIETARY_CUSTOM_CODE));
		    	party.set(new PartyRole(11));
		    	party.set(new PartyID(simpleOrder.getOriginatingUser()));
				cancel.addGroup(party);
		    }
		    if (((SimpleOrder)cancelOrder.getTradeOrder()).isCpx()) {
		    	OrderCancelRequest.NoTradingSessions noTradingSessions = new OrderCancelRequest.NoTradingSessions();
		    	try {
		    		// The session id comes from the product registered under the order's product
		    		// code. An unknown code falls back to the literal "a" instead of failing the
		    		// whole batch.
		    		noTradingSessions.set(new TradingSessionID(ProductManager.instance().getProduct(simpleOrder.getProductCode()).getTradingSession().getId()));
		    	} catch (NoSuchProductException e) {
		    		noTradingSessions.set(new TradingSessionID("a"));
		    	}
		    	noTradingSessions.set(new TradingSessionSubID(TradingSessionPhase.CPX.getIntValue()));
		    	cancel.addGroup(noTradingSessions);
		    }
			requests[j++]=cancel;
		}
		 return requests;
	}
}
