/*
 * Receives quote events and passes each non-null quote to the graph model as an added quote. It
 * does so only when the quote belongs to the product the graph shows and that product's trading
 * session is not in the CPX phase.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.handlers;

import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;
import com.norvidor.client.services.products.manager.ProductManager;

public class QuoteGraphEventHandler extends GenericEventHandler {

	GraphModel model;

	public QuoteGraphEventHandler(GraphModel model) {
		this.model = model;
	}

	public void processEvent(GenericEvent ev) throws Exception {
		// The cast throws ClassCastException for any event that is not a QuoteEventResponse.
		QuoteEventResponse quoteEvent = (QuoteEventResponse) ev;
		String pid = quoteEvent.getProdID();
		Quote quote = quoteEvent.getQuote();

		if (quote == null) {
			return;
		}
		String visualizedProd = model.getVisualizedProd();

		// Testing visualizedProd for null first means a graph showing no product ignores every
		// quote.
		if (visualizedProd != null && visualizedProd.equals(pid)) {
			if(TradingSessionPhase.CPX.equals(ProductManager.instance().getProduct(pid).getTradingSession().getPhase())) return;
			
			model.modifyGraph(GraphModel.ACTION_ADDQUOTE, quote);
		}

	}

}
