/*
 * Activates a group of views when the service they depend on reports ready. processEvent reads the
 * service class from a ServiceReadyEvent. Only when it equals the class given at construction does
 * it log and activate each stored view, in iteration order.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Class description: Manages SerivceAvailable event for Views that 
 * needs to take action against a specific application service.</p> 
 * 
 */

@SuppressWarnings("unchecked")
public class MultiViewServiceAvailableHandler extends GenericEventHandler
{
	private static final Log log = LogFactory.getLog(MultiViewServiceAvailableHandler.class);
	
	/**
	 * Stored as given, not copied, and iterated again on each matching event; null means there is
	 * nothing to activate.
	 */
	private Iterable<? extends View<?,?>> views;
	private Class<? extends Service> serviceClass;
	
	public MultiViewServiceAvailableHandler(Iterable<? extends View<?,?>> views, Class<? extends Service> serviceClass) {
		this.views = views;
		this.serviceClass = serviceClass;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		ServiceReadyEvent serviceReadyEvent = (ServiceReadyEvent) ev;
		// Class.equals is used, so a subclass of the configured service class does not match.
		if (serviceReadyEvent.getServiceClass().equals(this.serviceClass))
		{
			if (views != null) {
				Iterator<? extends View<?,?>> it = views.iterator();
				while (it.hasNext()) {
					View<?,?> view = it.next();
					log.debug("Activating view " + view.getViewName());
					view.activate();
				}
			}
		}
	}
}
