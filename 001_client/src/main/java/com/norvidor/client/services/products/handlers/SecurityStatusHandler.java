/*
 * Applies security status messages to the cached products. The halted-status properties from the
 * event's product go to the product manager, and the returned change set is republished as a
 * product-properties-changed event so screens refresh.
 */
package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.events.internal.SecurityStatusEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

/**
 * Handles the SecurityStatus messages
 */
public class SecurityStatusHandler extends GenericEventHandler {
	private final ProductManager prodManager;
	
	public SecurityStatusHandler(ProductManager prodManager) {
		this.prodManager = prodManager;
	}

	@Override
	public void processEvent(GenericEvent event) throws Exception {
		SecurityStatusEvent quoteEvent = (SecurityStatusEvent) event;
		String pid = quoteEvent.getProduct().getId();
		// The change set comes from the manager, so the event published next carries whatever the
		// manager returns for this pid.
		ProductPropertiesChangeSet changes = prodManager.applyProductHaltedStatusChange(pid, quoteEvent.getProduct().getProperties());
		InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(changes));
	}
}
