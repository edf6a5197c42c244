/*
 * Relays a product trade-history response as an internal event. processEvent copies the response's
 * quotes, resolves the product id to a product through the products service, sorts the copy with
 * Quote.compare and publishes it with the request id. A response whose product id is "[N/A]"
 * publishes nothing.
 */
package com.norvidor.client.services.queries.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.events.internal.TradesHistoryInternalEvent;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.queries.manager.QueryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeHistoryHandler extends GenericEventHandler {

	private InternalEventService intEvtSrv = InternalEventService.getInstance();
	//REVISAR solo usado para publish interno

	public TradeHistoryHandler(QueryManager manager) {
	}

	@Override
	public void processEvent(GenericEvent event) throws Exception {

		ProductTradeHistoryResponseEvent response = (ProductTradeHistoryResponseEvent)event;
		//process event
		ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);

		// Copying into a new list means the in-place sort below reorders this handler's list, not
		// the one held by the response.
		List<Quote> history = new ArrayList<Quote>(response.getTradeHistoryForProduct());
		String prodId = response.getProductID();
		// The marker check comes before the product lookup, so "[N/A]" never reaches getProduct; a
		// null product id would throw NullPointerException here.
		if(prodId.equals("[N/A]")) return;//empty response

		IProduct product = pService.getProduct(prodId);
		String rId = response.getReqID();
		//Publish internal event
		intEvtSrv.publish(new TradesHistoryInternalEvent(product, this.order(history), rId, ""));
	}

	/**
	 * Sorts the given list in place using Quote.compare and returns that same list instance.
	 */
	private List<Quote> order(List<Quote> quotes) {
		Collections.sort(quotes, new Comparator<Quote>() {
			@Override
			public int compare(Quote quote1, Quote quote2) {
				return Quote.compare(quote1, quote2);
			}
		});
		return quotes;
	}
}
