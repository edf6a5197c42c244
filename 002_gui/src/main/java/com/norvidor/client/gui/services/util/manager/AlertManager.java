/*
 * Routes three kinds of internal events to alert handlers. The constructor registers one handler
 * per event class in handlersManagers. start subscribes this service to the same classes on the
 * shared InternalEventService and then reports ready, and stop unsubscribes before reporting
 * stopped. Incoming events reach inform, which forwards them only when a handler is registered for
 * them. A handler added in the constructor without a matching subscription would therefore never
 * run, and a subscription without a handler would be ignored.
 */
package com.norvidor.client.gui.services.util.manager;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BaseExceptionEvent;
import com.norvidor.client.events.internal.NewProductFromSLEvent;
import com.norvidor.client.events.internal.NewProductsArrivedEvent;
import com.norvidor.client.gui.services.util.interfaces.AlertService;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.NewProductFromSLHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.NewProductsArrivedHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * useful for managing alerts and notifications for special situations
 */

public class AlertManager extends DefaultServiceImpl
	implements AlertService {

	private static final Log log = LogFactory.getLog(AlertManager.class);

	private NewProductFromSLHandler newProductFromSLHandler;
    private NewProductsArrivedHandler newProductsArrivedHandler;
    private BaseExceptionHandler baseExceptionHandler;
    /**
     * The shared event service is fetched once, so subscribe and unsubscribe act on the same
     * instance.
     */
    private final InternalEventService intEvtService = InternalEventService.getInstance();

    public AlertManager () {
		super();
        newProductFromSLHandler = new NewProductFromSLHandler();
        newProductsArrivedHandler = new NewProductsArrivedHandler();
        baseExceptionHandler = new BaseExceptionHandler();
		// These handler-to-event pairings are what inform consults; each event class registered
		// here is also subscribed in subscribeEvents.
		handlersManagers.addHandlerFor(newProductFromSLHandler, NewProductFromSLEvent.class);
		handlersManagers.addHandlerFor(newProductsArrivedHandler, NewProductsArrivedEvent.class);
        handlersManagers.addHandlerFor(baseExceptionHandler,  BaseExceptionEvent.class);
    }

	public void start() {
		subscribeEvents();
		serviceReady();
	}


	public void stop() {
		unSubscribeEvents();
		serviceStopped();
	}

	private void subscribeEvents(){
	    // All three subscriptions share one try, so an InvalidEventTypeException on one skips the
	    // ones after it. The failure is only logged, and start still reports ready.
	    try {
			intEvtService.subscribe  (NewProductFromSLEvent.class, this);
			intEvtService.subscribe  (NewProductsArrivedEvent.class, this);
            intEvtService.subscribe(BaseExceptionEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error("", e);
        }
	}


	private void unSubscribeEvents(){
        try {
        	intEvtService.unsubscribe(NewProductFromSLEvent.class, this);
            intEvtService.unsubscribe(NewProductsArrivedEvent.class, this);
            intEvtService.unsubscribe(BaseExceptionEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        }
	}

	@Override
	public void inform(GenericEvent event) {
		if (handlersManagers.hasHandlerFor(event))
			handlersManagers.updateEvent(event);

	}
}
