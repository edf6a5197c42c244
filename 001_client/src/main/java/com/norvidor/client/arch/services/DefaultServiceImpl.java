package com.norvidor.client.arch.services;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;

/**
 * Main Service abstraction. It helps on the event receipt and dispatch.
 */
public abstract class DefaultServiceImpl implements Subscriber, Service {

	protected HandlersManagerClient handlersManagers;
	protected EventService eventService = EventService.getInstance();

	protected DefaultServiceImpl() {
		handlersManagers = new HandlersManagerClient();
	}

	/**
	 * Synchronized so a service handles one event at a time; events with no registered handler are
	 * dropped, so subclasses only see event types they registered for.
	 */
	@Override
	synchronized public void inform(GenericEvent event) {
		if (handlersManagers.hasHandlerFor(event)) {
			handlersManagers.updateEvent(event);
		}
	}

	@Override
	public void setReady() throws ServiceException {
		ServiceManager.getInstance().serviceReady(this);
	}

	public boolean isReady() throws ServiceException {
		// Readiness is looked up by runtime class, so two instances of one subclass share a single
		// ready flag.
		return ServiceManager.getInstance().isReady(this.getClass());
	}

	/** Declare Service ready by going through ServiceManager to any listeners */
	protected void serviceReady() {
		ServiceManager.getInstance().serviceReady(this);
	}

	/** Declare Service stopped by going through ServiceManager to any listeners */
	protected void serviceStopped() {
		ServiceManager.getInstance().serviceStopped(this);
	}
}
