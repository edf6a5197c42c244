/*
 * Holds the report view's state and relays events. The constructor subscribes this model to
 * service ready and not-ready events, then registers handlers reacting to them for
 * UserAccountsManager. inform passes each received event on only when a handler exists for it.
 * Report data is not kept here; setDetailedPositionReport hands it to the view through
 * SwingTools.invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionReportModel extends DefaultModel<PositionReportView> {

	private static final Log log = LogFactory.getLog(PositionReportModel.class);	
	private InternalEventService intEvtService; 		//EVENTING
	private HandlersManagerClient handlersManager; 	//HANDLERS MANAGEMENT
	private ServiceAvailableHandler serviceAvailableHdlr;
	private ServiceUnavailableHandler serviceUnavailableHdlr;		
	private PositionReportViewImpl view;
	
	public PositionReportModel(PositionReportViewImpl theView) {
		
		// The view must be set before initHandlers, which passes getView() to each handler.
		this.view = theView;
		handlersManager = new HandlersManagerClient();
		intEvtService = InternalEventService.getInstance();
		//Here we subscribe the needed services' event
		subscribeManagersEvents();
		initHandlers();
	}

	public void subscribeManagersEvents() {
		try {
			intEvtService.subscribe(ServiceReadyEvent.class, this);
			intEvtService.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}
	
	public PositionReportViewImpl getView() {
		return view;
	}
	
	public void setDetailedPositionReport(final DetailedPositionReport detailedPositionReport) {
		
		// The report parameter is final so this Runnable can capture it; a null report empties
		// both tables in the view.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				view.setPositionReport(detailedPositionReport);
			}
		};
		SwingTools.invokeLater(r);
	}
		
	@Override
	public void removeView(PositionReportView theView) {
		
		try {
			// A failure to detach the view is logged and swallowed, so removeView never propagates
			// ApplicationException.
			super.removeView(theView);
		} catch (ApplicationException e) {
			log.error(e);
		}
	}
	
	@Override
	public void initHandlers() {
		
		serviceAvailableHdlr = new ServiceAvailableHandler(getView(), UserAccountsManager.class);
		handlersManager.addHandlerFor(serviceAvailableHdlr,
				ServiceReadyEvent.class);
		serviceUnavailableHdlr = new ServiceUnavailableHandler(getView(), UserAccountsManager.class);
		handlersManager.addHandlerFor(serviceUnavailableHdlr,
				ServiceNotReadyEvent.class);
		
	}

	@Override
	public void clearHandlers() {
		
		// The same instances stored by initHandlers must be passed here, so these fields must not
		// be reassigned in between.
		handlersManager.removeThisHandler(serviceAvailableHdlr);
		handlersManager.removeThisHandler(serviceUnavailableHdlr);
	}

	@Override
	public void inform(GenericEvent theEvent) {
		
		// Events with no registered handler are ignored.
		if (handlersManager.hasHandlerFor(theEvent)) {
			handlersManager.updateEvent(theEvent);
		}

	}
}
