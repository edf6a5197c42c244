/*
 * Activates a single view when a ServiceReadyEvent reports exactly the service class given at
 * construction. Events for other services are ignored, and a null view makes the handler a no-op.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;

/**
 * 
 * Class description: Manages SerivceAvailable event for Views that 
 * needs to take action against a specific application service.</p> 
 * 
 */
@SuppressWarnings("unchecked")
public class ServiceAvailableHandler extends GenericEventHandler
{
	private View<?,?> view;
	private Class<? extends Service> serviceClass;
	
	public ServiceAvailableHandler(View<?,?> view, Class<? extends Service> serviceClass) {
		this.view = view;
		this.serviceClass = serviceClass;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		ServiceReadyEvent serviceReadyEvent = (ServiceReadyEvent) ev;
		// Class.equals is used, so ready events for a subclass of the service class do not
		// activate the view.
		if (serviceReadyEvent.getServiceClass().equals(this.serviceClass)) {
			if (view != null)
				view.activate();
		}
	}
}
