/*
 * Model for the account report view. On construction it subscribes to service ready and not-ready
 * events and registers handlers for UserAccountsManager availability. inform routes incoming
 * events to those handlers. setAccountReport posts data to the view through
 * SwingTools.invokeLater, so callers on worker threads never touch Swing directly. removeView
 * stops the view's timer before detaching it.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport;

import ar.com.primary.rima.ws.api.dto.AccountData;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountReportModel extends DefaultModel<AccountReportView>{

	private static final Log log = LogFactory.getLog( AccountReportModel.class );
	
	private InternalEventService intEvtService;
	private HandlersManagerClient handlersManager;
	private ServiceAvailableHandler serviceAvailableHdlr;
	private ServiceUnavailableHandler serviceUnavailableHdlr;
	
	private AccountReportViewImpl view;
	
	AccountReportModel(AccountReportViewImpl view)  {
		this.view = view;
		this.handlersManager = new HandlersManagerClient();
		intEvtService 		= 	InternalEventService.getInstance();
		// Subscribing runs before the handlers exist; inform ignores any event that arrives in
		// between because hasHandlerFor is false.
		subscribeManagersEvents();
		initHandlers();
	}
	
	private void subscribeManagersEvents(){
		try {
			intEvtService.subscribe(ServiceReadyEvent.class, this);
			intEvtService.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
	}
	
	public AccountReportViewImpl getView(){
		return view;
	}
	
	/**
	 * Safe to call from the controller's SwingWorker; null is passed through unchanged when the
	 * controller clears the report.
	 */
	public void setAccountReport(final AccountData accountReport){
		Runnable r = new Runnable() {
			public void run() {
				view.setAccountReport(accountReport);
			}
		};
		SwingTools.invokeLater(r);
	}
	
	@Override
	public void removeView( AccountReportView view ) {
		try {
			// The timer is stopped first so no more fetches start for a view being removed; an
			// ApplicationException is logged, not rethrown.
			view.stopTimer();
			super.removeView( view );
		} catch ( ApplicationException e ) {
			log.error( e );
		}
	}
	
	@Override
	public void initHandlers(){

		serviceAvailableHdlr = new ServiceAvailableHandler(getView(),
				UserAccountsManager.class);
		handlersManager.addHandlerFor(serviceAvailableHdlr,	ServiceReadyEvent.class);

		serviceUnavailableHdlr = new ServiceUnavailableHandler(getView(),
				UserAccountsManager.class);
		handlersManager.addHandlerFor(serviceUnavailableHdlr, ServiceNotReadyEvent.class);
	}
	
	@Override
	public void clearHandlers(){
		// Removes exactly the two handlers that initHandlers registered.
		handlersManager.removeThisHandler(serviceAvailableHdlr);
		handlersManager.removeThisHandler(serviceUnavailableHdlr);
	}

	@Override
	public void inform(GenericEvent event) {
		if (handlersManager.hasHandlerFor(event)) {
			handlersManager.updateEvent(event);
		}
	}
	
	/**
	 * The report counts as available only while UserAccountsManager is ready.
	 */
	public boolean hasDependingServicesActives() {
		return ServiceManager.getInstance().isReady(UserAccountsManager.class);
	}
	
}
