/*
 * Calls disconnect on a single view when a ServiceNotReadyEvent names exactly the service class
 * given at construction. Other services and a null view leave it untouched.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;

@SuppressWarnings("unchecked")
public class ServiceUnavailableHandler extends GenericEventHandler
{
	private View<?,?> view;
	private Class<? extends Service> serviceClass;
	
	public ServiceUnavailableHandler(View<?,?> view, Class<? extends Service> serviceClass) {
		this.view = view;
		this.serviceClass = serviceClass;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The cast fails with ClassCastException if the handler is registered for any other event
		// type.
		ServiceNotReadyEvent serviceReadyEvent = (ServiceNotReadyEvent) ev;
		if (serviceReadyEvent.getServiceClass().equals(this.serviceClass)) {
			if (view != null)
				view.disconnect();
		}
	}
}
