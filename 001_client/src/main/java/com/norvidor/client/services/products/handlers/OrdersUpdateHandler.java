/*
 * Republishes a product's current state whenever an order for it changes. An order event whose
 * order is a SimplePriceOrder triggers a publish through the product manager for that order's
 * product code; any other order type is ignored.
 */
package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.services.products.manager.ProductManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class in charge of handling order events to publish the current state of the
 * order's product.
 */
public class OrdersUpdateHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(OrdersUpdateHandler.class);
	private final ProductManager prodManager;

	public OrdersUpdateHandler(ProductManager manager) {
		this.prodManager = manager;
	}

	@Override
	public void processEvent(GenericEvent event) throws Exception {
		InternalOrderEvent orderEvt = (InternalOrderEvent) event;
		// Only SimplePriceOrder exposes the product code needed, so other order kinds produce no
		// publish.
		if (orderEvt.getOrder() instanceof SimplePriceOrder) {
			SimplePriceOrder order = (SimplePriceOrder) orderEvt.getOrder();
			prodManager.publishCurrentState(order.getProductCode());
		}
	}
}
