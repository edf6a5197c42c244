/*
 * Counterpart of the ready handler for a group of views. When a ServiceNotReadyEvent names exactly
 * the service class given at construction, disconnect is called on each stored view in iteration
 * order. Events for other services are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.util.Iterator;

/**
 * 
 * Class description: Manages ServiceUnavailable event for views that
 * needs to take action against a specific application service.</p> 
 * 
 */
@SuppressWarnings("unchecked")
public class MultiViewServiceUnavailableHandler extends GenericEventHandler
{
	private Iterable<? extends View<?,?>> views;
	private Class<? extends Service> serviceClass;
	
	public MultiViewServiceUnavailableHandler(Iterable<? extends View<?,?>> views, Class<? extends Service> serviceClass) {
		this.views = views;
		this.serviceClass = serviceClass;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// Throws ClassCastException if this handler receives an event that is not a
		// ServiceNotReadyEvent.
		ServiceNotReadyEvent event = (ServiceNotReadyEvent) ev;
		if (event.getServiceClass().equals(this.serviceClass))
		{
			// A null collection makes the event a no-op.
			if (views != null) {
				Iterator<? extends View<?,?>> it = views.iterator();
				while (it.hasNext()) {
					View<?,?> view = it.next();
					view.disconnect();
				}
			}
		}
	}

}
