/*
 * Model for the property-setting screen that listens for service ready and not-ready events about
 * GraphManager and passes them to handlers bound to the view. The constructor stores the view,
 * registers one handler per event type in a HandlersManagerClient, and then subscribes itself to
 * the internal event service, which delivers events through inform. Removing the view clears the
 * stored view, so later events are dropped, and then unsubscribes.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.properties;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.services.graph.manager.GraphManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertySettingModel extends DefaultModel<PropertySettingView> {
	private static final Log log = LogFactory
			.getLog(PropertySettingModel.class);

	private PropertySettingView view;

	private HandlersManagerClient handlersManager;
	private ServiceAvailableHandler srvAvailableHndlr = null;
	private ServiceUnavailableHandler srvUnavHndlr = null;

	private InternalEventService iEventSrv;

	public PropertySettingModel(PropertySettingView view) {
		// Assigned before initHandlers because both handlers are built from getView(); in the
		// other order they would receive null.
		this.view = view;
		iEventSrv = InternalEventService.getInstance();
		handlersManager = new HandlersManagerClient();
		initHandlers();
		subscribeManagersEvents();
	}

	@Override
	public void initHandlers() {
		srvAvailableHndlr = new ServiceAvailableHandler(getView(),
				GraphManager.class);
		handlersManager.addHandlerFor(srvAvailableHndlr, ServiceReadyEvent.class);
		srvUnavHndlr = new ServiceUnavailableHandler(getView(),
				GraphManager.class);
		handlersManager.addHandlerFor(srvUnavHndlr, ServiceNotReadyEvent.class);
	}

	private void subscribeManagersEvents() {
		try {
			iEventSrv.subscribe(ServiceReadyEvent.class, this);
			iEventSrv.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			// A subscription failure is only logged. The model is still built but gets no events
			// for the failing type or any type subscribed after it.
			log.error(e);
		}
	}

	@Override
	public void inform(GenericEvent event) {
		// Events arriving after removeView are ignored because the view is null by then.
		if (getView() != null) {
			if (handlersManager.hasHandlerFor(event)) {
				handlersManager.updateEvent(event);
			}
		}
	}

	@Override
	public void removeView(PropertySettingView view)
			throws ApplicationException {
		try {
			// Cleared first so inform stops dispatching even if a later step throws. An
			// ApplicationException is logged, not rethrown, so unSubscribeEvents is skipped when
			// super.removeView fails.
			this.view = null;
			super.removeView(view);
			unSubscribeEvents();
		} catch (ApplicationException e) {
			log.error(e, e);
		}
	}

	@Override
	public void askForInitialData() {
		log.info("askForInitialData()..");
	}

	public boolean hasDependingServicesActives() {
		// Always true, so the view's hasActiveDependentServices never reports a missing service.
		return true;
	}

	public PropertySettingView getView() {
		return view;
	}
}
