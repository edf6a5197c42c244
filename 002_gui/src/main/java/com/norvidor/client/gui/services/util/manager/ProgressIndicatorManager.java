/*
 * Reacts to progress and data-completion events on the internal event bus. The constructor binds
 * eventHandler to ProgressIndicatorEvent and cursorEventHandler to
 * ProductDataRequestCompletedEvent in handlersManagers. start subscribes this service to those two
 * classes, and stop unsubscribes them. Each progress event is logged at debug level, republished
 * as a StatusMessageEvent when flagged for the status bar, and triggers the session-loaded log
 * entry when flagged as finished loading. A completed data request restores the main window's
 * default cursor.
 */
package com.norvidor.client.gui.services.util.manager;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductDataRequestCompletedEvent;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.services.util.interfaces.AlertService;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.preferences.LoggingCustomizer;

import java.awt.Cursor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProgressIndicatorManager extends DefaultServiceImpl
	implements AlertService {

	private static final Log log = LogFactory.getLog(ProgressIndicatorManager.class);
	private final InternalEventService intEvtService;
	/**
	 * The two flags are checked independently, so one event can both update the status bar and log
	 * the session load.
	 */
	private final GenericEventHandler eventHandler = new GenericEventHandler() {

		@Override
		public void processEvent(final GenericEvent ev) throws Exception {
			final ProgressIndicatorEvent event = (ProgressIndicatorEvent) ev;
			if (log.isDebugEnabled())
				log.debug("INDICATOR : " + event.getMessage());
			if (event.isShowInStatusBar()) {
				GenericEvent statuBarEvent = new StatusMessageEvent(event.getMessage());
				InternalEventService.getInstance().publish(statuBarEvent);
			}

			if (event.isFinishedLoading()) {
				LoggingCustomizer lc = SingletonRegistry.getSingleton(LoggingCustomizer.class);
				lc.logSessionLoadedMessage();
			}
		}
	};
	/**
	 * Ignores the event's contents, so any ProductDataRequestCompletedEvent resets the cursor.
	 */
	private final GenericEventHandler cursorEventHandler = new GenericEventHandler() {
		public void processEvent(GenericEvent ev) throws Exception {
			setDefaultCursor();

		}

	};

	public ProgressIndicatorManager() {
		super();
		intEvtService = InternalEventService.getInstance();
		this.handlersManagers.addHandlerFor(eventHandler, ProgressIndicatorEvent.class);
		this.handlersManagers.addHandlerFor(cursorEventHandler, ProductDataRequestCompletedEvent.class);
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
	    // The two calls share one try, as in unSubscribeEvents, so a failure on the first skips
	    // the second and is only logged.
	    try {
			intEvtService.subscribe(ProgressIndicatorEvent.class, this);
			intEvtService.subscribe(ProductDataRequestCompletedEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error("", e);
        }
	}


	private void unSubscribeEvents(){
        try {
        	intEvtService.unsubscribe(ProgressIndicatorEvent.class, this);
            intEvtService.unsubscribe(ProductDataRequestCompletedEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        }
	}


	private void setDefaultCursor(){
		// Reads the main window from GUIConnectionAdmin at call time and sets the default cursor
		// on its root pane.
		MainWindow mw = GUIConnectionAdmin.getInstance().getMainWindow();
		mw.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
