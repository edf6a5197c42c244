/*
 * Tracks services by class in two maps: started holds services that were created and are starting
 * or running, and ready holds those reported through serviceReady. startService builds a service
 * with its no-argument constructor, records it as started, then calls start. The service later
 * reports readiness, which publishes a ServiceReadyEvent on the internal event service unless
 * notifications are switched off. getService requires readiness, while getStartingService only
 * requires a start. stopService and serviceStopped drop a service from the maps, and stopService
 * also calls stop.
 */
package com.norvidor.client.arch.services.manager;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.GenericEvent;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceManager implements Subscriber {
	private static final Log log = LogFactory.getLog(ServiceManager.class);

	//Ready Services: every Service that is ready to be used.
	private Map<Class<? extends Service>, Service> readyServices;

	//Started Services: every Service that is ready or far along into initialization process.
	private Map<Class<? extends Service>, Service> startedServices;
	private InternalEventService intEvtSrv;
	private HandlersManagerClient handlersMgr = new HandlersManagerClient();
	private static ServiceManager instance;
	/**
	 * Volatile so that a change made by setServiceStatusNotification is seen by threads publishing
	 * in the synchronized methods.
	 */
	private volatile boolean serviceStatusNotification = true;

	// ~--- Constructors -------------------------------------------------------
	protected ServiceManager() {
		initialize();
	}

	private void initialize() {
		// cleanUp goes through here too, so a cleanup also switches notifications back on.
		serviceStatusNotification = true;

		// Each Hashtable is synchronized on its own, which lets isStarted and isReady read without
		// taking the manager's lock.
		readyServices = new Hashtable<>();
		startedServices = new Hashtable<>();
		intEvtSrv = InternalEventService.getInstance();
	}

	// ~--- Methods
	// ------------------------------------------------------------
	public static ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}

		return instance;
	}

	public void cleanUp() throws ServiceException {
		initialize();

		if (log.isDebugEnabled()) {
			log.debug("..cleanup done.");
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T getService(Class<T> serviceClass) throws UnAvailableServiceException {
		// Only the ready map is searched, so a service that is started but not yet ready raises
		// UnAvailableServiceException with its simple class name.
		Service service = readyServices.get(serviceClass);

		if (service == null) {
			throw new UnAvailableServiceException(serviceClass.getSimpleName());
		} else {
			return (T) service;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T getStartingService(Class<T> serviceClass) throws UnAvailableServiceException {
		Service service = startedServices.get(serviceClass);

		if (service == null) {
			throw new UnAvailableServiceException(serviceClass.getSimpleName());
		} else {
			return (T) service;
		}
	}

	/**
	 * Passes the specified GenericEvent on to this manager's handlers manager.
	 *
	 * @param event GenericEvent to be handled
	 */
	@Override
	synchronized public void inform(GenericEvent event) {
		handlersMgr.updateEvent(event);
	}

	public boolean isStarted(Class<? extends Service> serviceClass) {
		return startedServices.containsKey(serviceClass);
	}

	public boolean isReady(Class<? extends Service> serviceClass) {
		return readyServices.containsKey(serviceClass);
	}

	synchronized public void serviceReady(Service service) {
		// Keyed by runtime class, so getService must ask for that exact class; a second report for
		// the same class replaces the earlier instance.
		readyServices.put(service.getClass(), service);
		log.info("Service ready: " + service.getClass().getSimpleName());

		// Example: after setServiceStatusNotification(false), readiness is still recorded and
		// logged, but no event is published.
		if (serviceStatusNotification) {
			intEvtSrv.publish(new ServiceReadyEvent(service.getClass()));
		}
	}

	synchronized public void serviceStopped(Service service) {
		log.info("Service stopped: " + service.getClass().getSimpleName());

		// Both maps are changed here.
		readyServices.remove(service.getClass());
		startedServices.remove(service.getClass());

		if (serviceStatusNotification) {
			intEvtSrv.publish(new ServiceNotReadyEvent(service.getClass()));
		}
	}

	public void setServiceStatusNotification(boolean state) {
		serviceStatusNotification = state;
	}

	public synchronized void stopService(Class<? extends Service> serviceClass) throws UnAvailableServiceException {
		//service may have been ready or just started
		Service service = readyServices.remove(serviceClass);
		if (service == null) {
			service = startedServices.remove(serviceClass);
			if (service == null) {
				log.warn("Service was never started : " + serviceClass.getSimpleName());
				return;
			} else {
				log.info("Service in status STARTED : " + serviceClass.getSimpleName());
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Stopping service: " + serviceClass);
		}

		try {
			// A ServiceException from stop is logged here and not rethrown to the caller.
			service.stop();
		} catch (ServiceException e) {
			log.error("", e);
		}
	}

	// ~--- Methods
	// ------------------------------------------------------------
	public synchronized void startService(Class<? extends Service> serviceClass) throws ServiceException {
		log.info("Starting service: " + serviceClass);

		// A class already in the started map is not created again; only a warning is logged and
		// the call returns normally.
		if (startedServices.containsKey(serviceClass)) {
			log.warn("Service was not in state READY : " + serviceClass.getSimpleName());
		} else {
			Service service;

			try {
				// Recorded before start(), so getStartingService finds a service while it starts.
				service = serviceClass.newInstance();
				startedServices.put(serviceClass, service);
				try {
					service.start();
				} catch (ServiceException e) {
					// Undoes the registration when start fails, so the same class can be started
					// again; the exception still reaches the caller.
					startedServices.remove(serviceClass);
					throw e;
				}
			} catch (InstantiationException | IllegalAccessException e) {
				// Reflection failures, such as an abstract class or an inaccessible constructor,
				// reach the caller wrapped in ServiceException.
				throw new ServiceException(e);
			}
		}
	}
}
