/*
 * Delivers a trade-history reply to the user-queries model. Only events whose request ID is marked
 * as a query ID are used, and only while the model waits for history data. The flag is then
 * cleared, so later replies for the same wait are dropped.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.TradesHistoryInternalEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.List;

public class TradeHistoryEventHandler extends GenericEventHandler {

	private UserQueriesModel model;

	public TradeHistoryEventHandler(UserQueriesModel m) {
		this.model = m;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		TradesHistoryInternalEvent evt = (TradesHistoryInternalEvent)ev;
		String msg = evt.getMsg();
		
		// Events with an ID not marked for queries are ignored, even while the model is waiting.
		if (TradeReportRequestIdUtil.getInstance().isIdForQuery(evt.getRId())) {
			List<Quote> history = evt.getTHistory();
			IProduct p = evt.getProd();
			
			if (this.model.isWaitingForHD()) {
				this.model.refreshDataViews(p, history, msg);
				this.model.setWaitingForHD(false);
			}
		}
	}
}
