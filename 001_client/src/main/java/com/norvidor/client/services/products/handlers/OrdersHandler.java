/*
 * Keeps the user's best-price data in step with order events. Each event is cast to an internal
 * order event; orders still in the unconfirmed status are skipped, and only plain simple-price
 * orders are handed to the best-price manager together with their product code.
 */
package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.StopLimitOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.services.userbestprices.manager.UserBestPriceDataManager;

/**
 * Class in charge of handling order events to update the user's best price
 * data.
 */
public class OrdersHandler extends GenericEventHandler {

	private UserBestPriceDataManager manager;

	/**
	 * constructor
	 */
	public OrdersHandler(UserBestPriceDataManager manager) {
		this.manager = manager;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The cast throws ClassCastException if any other event type is routed to this handler.
		InternalOrderEvent orderEvent = (InternalOrderEvent)ev;
		TradeOrder lo = orderEvent.getOrder();
		// Compares by identity with the shared UnConfirmed instance, so only that exact status
		// object is skipped.
		if (lo.getStatus() != UnConfirmed.getInstance()) {
			// Stop-limit orders are subclasses of SimplePriceOrder, so they must be excluded
			// explicitly here or they would reach the manager too.
			if (lo instanceof SimplePriceOrder && !(lo instanceof StopLimitOrder) && !(lo instanceof StopLimitMervalOrder)) {
				SimplePriceOrder spo = (SimplePriceOrder)lo;
				manager.updateData(spo, spo.getProductCode());				
			}
		}
	}

}
