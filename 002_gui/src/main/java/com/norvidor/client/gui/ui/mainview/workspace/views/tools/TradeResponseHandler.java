/*
 * Turns the trades reply whose request id matches into rows of the cancel dialog, newest first.
 * Under the model's lock it clears the table and skips floor trades and any trade whose computed
 * status text is not empty. It builds an AvailableTrade for each remaining trade, then applies the
 * view's filter.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.product.OperationStatus;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradesByAccountResponseForQuerysEvent;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeResponseHandler extends GenericEventHandler {

	private String requestId;
	private TradeCancelModel model;
	/**
	 * Localized labels are resolved once, when the handler is created.
	 */
	private final String BUY_OP = Lang.instance().getLocalString(I18N.buyOperation);
	private final String SELL_OP = Lang.instance().getLocalString(I18N.sellOperation);
	
	public TradeResponseHandler(String requestId, TradeCancelModel model){
		this.model = model;
		this.requestId = requestId;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		TradesByAccountResponseForQuerysEvent event = (TradesByAccountResponseForQuerysEvent) ev ;
		if (requestId.equals(event.getRId())) {
			List<Quote> quotes = new ArrayList<>() ;
			quotes.addAll(event.getTrades());
			
			Collections.sort(quotes, new Comparator<Quote>() {
				@Override
				public int compare(Quote o1, Quote o2) {
					return o1.getLastTimeUpdated() < o2.getLastTimeUpdated() ? -1
							: (o1.getLastTimeUpdated() > o2.getLastTimeUpdated() ? 1 : 0);
				}
			});
			
			// Sorting ascending by last update and then reversing leaves the newest trade at the
			// top.
			Collections.reverse(quotes) ;
			
			// Holding the model's lock keeps the clear, refill and filter of the table together.
			synchronized (model.getLock()) {
				model.getView().cleanTableModel();
				for (Quote q : quotes) {	
					
					Side side = getSide(q);
					
					// The trade type arrives as text; a non-numeric value makes parseInt throw out
					// of processEvent, and the lock is released as the synchronized block exits.
					TradeType tradeType = TradeType.getFromFixInteger(Integer.parseInt(q.getTrdType()));
					if (tradeType != TradeType.FLOOR)
					{
						OperationStatus os = q.getOperationStatus();
						// only trades without a cancel status can still be cancelled
						if ("".equals(getStatus(os, q.getTradeReportType())))
						{
							AvailableTrade trade = new AvailableTrade(TimeUtils.getTimeString(q.getLastTimeUpdated()), "",
									q.getTradeId(), getOperation(side) + " " + tradeType.getLabel(), q.getId(), getAccount(side, q), 
									q.getLastPrice().getAmount().toString(), q.getLastSize().getQty().toString(), q.getTrdType(), side, q.getOrderId(), q.getComment());
							model.getView().addTopTrade(trade);
						}
					}					
				}
				model.getView().filterData();
			}
		}
	}
	
	private String getStatus(OperationStatus os, Integer tradeReportType)
	{
		// CANCELLED with report type 0 and any REJECTED status return a fixed text before the
		// switch; a CANCELLED trade with report type 2, for example, reaches the switch and gets
		// the accepted text.
		if (OperationStatus.CANCELLED == os && 0 == tradeReportType.intValue())
			return Lang.instance().getLocalString(I18N.timeout);			
		else if (OperationStatus.REJECTED  == os)
			return Lang.instance().getLocalString(I18N.derivedOperations);
		
		switch (tradeReportType)
		{
			case 0:
				return "";
			case 1:
				return Lang.instance().getLocalString(I18N.pending);
			case 2:
				return Lang.instance().getLocalString(I18N.accepted);
			case 3:
				return Lang.instance().getLocalString(I18N.declined);
		}		
		// Report types outside 0 to 3 also yield an empty status, so such trades stay listed.
		return "";
	}
	
	private String getAccount(Side side, Quote quote)
	{
		String result = quote.getSellSide();
		if (Side.BUY.equals(side))
			result = quote.getBuySide();
		return result;
	}
	
	private String getOperation(Side side)
	{
		String result = SELL_OP;
		if (Side.BUY.equals(side))
			result = BUY_OP;
		return result;
	}
	
	private Side getSide(Quote quote)
	{
		Side result = Side.SELL;
		// A buy side that is null, empty or "*" makes the quote a sell, so its account then comes
		// from the sell side.
		if (quote.getBuySide() != null && !quote.getBuySide().isEmpty() && !"*".equals(quote.getBuySide()))
			result = Side.BUY;
		return result;
	}	
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
