/*
 * Collects trade report events that answer one allocation request into ToAllocateOrder rows and
 * hands them to the allocation view when the last message arrives. Events are matched on request
 * id, and one whose id differs from the model's clears the list and records the new id on the
 * model. Rate-quoted products are left out, the buy or sell side is chosen from the report, and
 * the list is sorted by stamp before merging.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradeReportEvent;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeReportHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(TradeReportHandler.class) ;
	private String requestId; 
	private AllocationOperationsModel model ;
	/**
	 * Serialises the comparison with the model's request id together with the list reset and the
	 * id update.
	 */
	private Object mutex = new Object() ;
	
	public TradeReportHandler(String requestId, AllocationOperationsModel model){
		this.requestId = requestId ;
		this.model = model;
	}
	
	private List<ToAllocateOrder> currentTrades = new LinkedList<ToAllocateOrder>(); 		
	
	/**
	 * A product lookup that throws ServiceException is logged and the trade is kept, since result
	 * stays false.
	 */
	private boolean mustExcludeTrade(TradeReportEvent tr) {
		boolean result = false;
		try {
			IProduct prod = ProductUtils.getProductById(tr.getProductId());
			result = ProductUtils.isRateQuoted(prod);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return result;
	}
	
	@Override
	public void processEvent(GenericEvent ev)throws Exception {
		TradeReportEvent tr = (TradeReportEvent) ev ;
		if (requestId.equals(tr.getRequestId())) {
			synchronized(mutex) {
				if (!tr.getRequestId().equals(model.getRequestId()) ) {
					currentTrades.clear() ;				
				}
				model.setRequestId(requestId) ;
			}
			
			if (!tr.isEmpty()) {
				boolean excludeTrade = mustExcludeTrade(tr);
				if (!excludeTrade) {
					Account account = null;
					ActionType action = BuyAction.getInstance();
					// The report's confirm-buy flag selects the buy account and action; otherwise
					// the sell account and action are used.
					if (tr.isToConfirmBuy())  {
						account = tr.getAccountBuy() ;
						action = BuyAction.getInstance() ;
					} else {
						account = tr.getAccountSell() ;
						action = SellAction.getInstance() ;
					}
					char tradeType = tr.getTradeType(); 
					ToAllocateOrder toAllocateOrder = new ToAllocateOrder(action, 
																			account, 
																			new Price(tr.getPrice()), 
																			new Size(tr.getSize()), 
																			tr.getProductId(), 
																			tr.getTradeId(),
																			tr.getSecondaryTradeId() ,
																			tr.getTimeInMillis(),
																			false,
																			tradeType);
					
					toAllocateOrder.setMarket(tr.getSegmentId());
					currentTrades.add(toAllocateOrder); 
				} else {
					log.info("Excluding repo trade " + tr.getTradeId());
				}
			}
			// Only the last message sorts and merges; earlier messages just accumulate, and an
			// empty last message still flushes the list.
			if (tr.isLastMessage()) {
				orderByStamp() ;
				model.getView().merge(currentTrades) ;
				model.getView().displayDefaultCursor();			
			}			
		}
	}
	
	private void orderByStamp() {
		currentTrades.sort(new Comparator<ToAllocateOrder>() {
			@Override
			public int compare(ToAllocateOrder o1, ToAllocateOrder o2) {
				long s1 = o1.getStamp();
				long s2 = o2.getStamp() ;
				// Compares rather than subtracting, so stamps far apart cannot overflow the int
				// result.
				return s1 < s2 ? -1 : s1 > s2 ? 1 : 0; 				
			}			
		});		
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}	
}
