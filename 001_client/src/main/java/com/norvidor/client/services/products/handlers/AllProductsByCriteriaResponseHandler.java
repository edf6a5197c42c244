package com.norvidor.client.services.products.handlers;

import com.norvidor.client.arch.eventing.InformationHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;

/**
 * Forwards every event unchanged to all observers of the internal event service, with no
 * filtering.
 */
public class AllProductsByCriteriaResponseHandler extends InformationHandler {

	@Override
	public void processEvent(GenericEvent event) {
		// Routes event to all observers in the internal eventservice
		InternalEventService.getInstance().publish(event);
	}

}
