/*
 * Shared model for blotter views: it keeps the registered views, pulls blotter items from
 * BlotterManager through the ServiceManager, and pushes them to every view or to a single one.
 * Events from the internal event service reach inform(), which forwards each to the handler
 * registered for its type. The constructor subscribes to service ready and not-ready events, while
 * blotter item events are subscribed only once subscribeEvents() is called.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BlotterDetailsItemsEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.interfaces.BlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.handlers.BlotterEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceUnavailableHandler;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.interfaces.BlotterService;
import com.norvidor.client.services.blotter.manager.BlotterManager;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlotterModel extends DefaultModel<BlotterView> implements Subscriber{
	
	private static final Log log = LogFactory.getLog(BlotterModel.class);
	
	public static final String MODEL_NAME = "BlotterModel";

	/**
	 * Copy-on-write, so the refresh loops iterate over a snapshot and a view added or removed
	 * meanwhile raises no ConcurrentModificationException.
	 */
	private List<BlotterView> 				blotterViews 	       	= new CopyOnWriteArrayList<BlotterView>();
	private HandlersManagerClient 			handlersManager 		= new HandlersManagerClient();
	private MultiViewServiceAvailableHandler 	servAvailHndlr 			= null;
	private MultiViewServiceUnavailableHandler	servUnavailHndlr		= null;
	private BlotterEventHandler 				blotterEventHandler	 	= null;
	private InternalEventService 				intEvtService 			= InternalEventService.getInstance();
	
	public BlotterModel()
	{
		// Handlers are registered before subscribing, so an event delivered right after
		// subscription finds its handler instead of being dropped by inform().
		initHandlers();
		subscribeManagersEvents();
	}
	
	@Override
	public void addView(BlotterView view) throws ApplicationException{
		
		// Duplicates are ignored, so a view is refreshed at most once per update.
		if(blotterViews.contains(view)==false)
			blotterViews.add(view);
	}

	@Override
	public List<BlotterView> getViews() {
		return blotterViews;
	}

	@Override
	public void removeView(BlotterView view) {
		
		try {
			// If the superclass call throws, the view stays in blotterViews and the error is only
			// logged.
			super.removeView(view);
			blotterViews.remove(view);
		} catch (ApplicationException e) {

			log.error(e, e);
		}
	}
	
	@Override
	public void clearInitialData(){
		
		for(BlotterView view : blotterViews)
			view.cleanAll();
	}
	
	@Override
	public void askForInitialData()
	{
		try
		{
			BlotterService blotterSrv = ServiceManager.getInstance().getService(BlotterManager.class);
			
			// The fetch comes before clearing, so a ServiceException leaves the views' current
			// rows in place, and the error is only logged.
			List<BlotterItemDetails> btList = blotterSrv.getBlotters();
			
			clearInitialData();
			updateViews(btList);
			
		} catch (ServiceException e) {
			log.error("", e);
		}
	}
	
	/**
	 * Refreshes only the given view and leaves the other views' rows as they are; on a
	 * ServiceException this view keeps its current rows.
	 */
	public void askForInitialData(BlotterView view)
	{
		try
		{
			BlotterService blotterSrv = ServiceManager.getInstance().getService(BlotterManager.class);
			
			List<BlotterItemDetails> btList = blotterSrv.getBlotters();

			view.cleanAll();
			view.refreshBlotterView(btList);
			
		} catch (ServiceException e) {
			log.error("", e);
		}
	}
	
	public void updateViews(List<BlotterItemDetails> btItems){
		
		// Every view receives the same list instance.
		for(BlotterView view : blotterViews)
			view.refreshBlotterView(btItems);
	}
	
	private void subscribeManagersEvents(){
		
		try
		{
			intEvtService.subscribe(ServiceReadyEvent.class,this);
			intEvtService.subscribe(ServiceNotReadyEvent.class,this);
		}
		catch ( InvalidEventTypeException e )
		{
			log.error("", e);;
		}
	}
	
	@Override
	public void subscribeEvents() 
	{
		try
		{
			intEvtService.subscribe(BlotterDetailsItemsEvent.class,this);
		}
		catch ( InvalidEventTypeException e )
		{
			log.error(e, e);
		}
	}

	@Override
	public void unSubscribeEvents() 
	{
	}

	@Override
	public void inform(GenericEvent ge)
	{
		
		// Events without a registered handler are dropped without notice.
		if(handlersManager.hasHandlerFor(ge)){
			handlersManager.updateEvent(ge);
		}
	}

	@Override
	public void initHandlers()
	{
		// The ServiceReadyEvent check makes repeated calls do nothing, so the three handlers are
		// registered only once.
		if(handlersManager.hasHandlerFor(ServiceReadyEvent.class)==false){
			
			// The service handlers are given the live view list itself, and they track
			// ProductManager rather than BlotterManager.
			servAvailHndlr = new MultiViewServiceAvailableHandler(getViews(), ProductManager.class);
			servUnavailHndlr = new MultiViewServiceUnavailableHandler(getViews(), ProductManager.class);
			blotterEventHandler = new BlotterEventHandler(this);
			
			handlersManager.addHandlerFor(servAvailHndlr,		ServiceReadyEvent.class);
			handlersManager.addHandlerFor(servUnavailHndlr,	ServiceNotReadyEvent.class);
			handlersManager.addHandlerFor(blotterEventHandler,	BlotterDetailsItemsEvent.class);
		}
	}
	
	@Override
	public void clearHandlers(){
		
		// Removes the three handler instances built in initHandlers; this method does not
		// unsubscribe from the event service.
		handlersManager.removeThisHandler(servAvailHndlr);
		handlersManager.removeThisHandler(servUnavailHndlr);
		handlersManager.removeThisHandler(blotterEventHandler);
	}

	public boolean hasDependingServicesActives() {
		// True only when ProductManager is started; the blotter service itself is not checked.
		return ServiceManager.getInstance().isStarted(ProductManager.class);
	}
}
