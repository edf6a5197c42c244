package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.lifecycle.Goal;

/**
 * Procedural Layer: Goal that clean all the registrations taken with the event services
 */
public class CleanEventRegistrationsGoal extends Goal {

	// ==========================
	// Goal Interface Methods
	// ==========================

	@Override
	public void exec() {

		// Both the external and the internal event services are emptied; subscribers must register
		// again after this goal runs.
		EventService.getInstance().unsubscribeAll();
		InternalEventService.getInstance().unsubscribeAll();
		
		markAsFinished();

	}

}
