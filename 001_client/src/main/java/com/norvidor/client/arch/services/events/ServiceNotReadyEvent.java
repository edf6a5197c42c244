package com.norvidor.client.arch.services.events;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;

/**
 * Published by ServiceManager when a service stops; carries the service's class.
 */
public class ServiceNotReadyEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private final Class<? extends Service> serviceClass;

	public ServiceNotReadyEvent(Class<? extends Service> serviceClass) {
		this.serviceClass = serviceClass;
	}

	public Class<? extends Service> getServiceClass() {
		return serviceClass;
	}
}
