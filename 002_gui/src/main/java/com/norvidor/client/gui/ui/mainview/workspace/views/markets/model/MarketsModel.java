/*
 * Runs three remote queries (markets, contracts for a market, trades for a market and contract) on
 * a thread pool and pushes each result into the view. Each task publishes a retrieving status,
 * calls OrderRoutingConnectionManager with the start of today, hands the result to the view, then
 * publishes an empty status; an ExternalMarketsException becomes a localized error status instead.
 * Markets are filtered against segment ids, so initSegments must run before getMarkets, as
 * askForInitialData does. The model also subscribes to service ready and not-ready events and
 * forwards them to handlers built around the view and QueryManager.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.interfaces.MarketsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.markets.view.MarketsViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.queries.manager.QueryManager;
import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.dto.TradesDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarketsModel extends DefaultModel<MarketsView>  {
	
	private static final Log log = LogFactory.getLog(MarketsModel.class);

	private MarketsView view;
	private HandlersManagerClient handlersManager;

	// Handlers
	private ServiceAvailableHandler serviceAvailableHdlr;
	private ServiceUnavailableHandler serviceUnavailableHdlr;
	/**
	 * Requests are not serialised: overlapping calls run on separate threads and may finish in
	 * either order, and the last one to finish sets the view.
	 */
	private final Executor requestSubmitter = Executors.newCachedThreadPool();
	/**
	 * Null until initSegments runs; as a TreeSet it keeps segment ids sorted and drops duplicates.
	 */
	private SortedSet<String> segmentNames;

	/**
	 * These messages are looked up once, at construction, in the language active at that moment.
	 */
	private final String retrievingMarkets = Lang.instance().getLocalString(I18N.MarketsView_retrievingMarkets); 
	private final String retrievingContracts = Lang.instance().getLocalString(I18N.MarketsView_retrievingContracts); 
 	private final String retrievingTrades = Lang.instance().getLocalString(I18N.MarketsView_retrievingTrades); 

	private final String errorRetrievingMarkets = Lang.instance().getLocalString(I18N.MarketsView_error_retrievingMarkets); 
 	private final String errorRetrievingContracts =  Lang.instance().getLocalString(I18N.MarketsView_error_retrievingContracts); 
 	private final String errorRetrievingTrades =  Lang.instance().getLocalString(I18N.MarketsView_error_retrievingTrades); 
	
	public MarketsModel(MarketsViewImpl view) {
		this.view = view;
		this.handlersManager = new HandlersManagerClient();
		// Subscribes before the handlers exist; inform forwards an event only when handlersManager
		// reports a handler for it.
		subscribeManagersEvents();
		initHandlers();
	}

	@Override
	public void askForInitialData() {
		org.jfree.util.Log.info("askForInitialData()");
		initSegments();
		getMarkets();
	}

	private void initSegments() {
		List<Segment> segments = SegmentProcessing.instance().getSegments();
		this.segmentNames = new TreeSet<String>();
		for (Segment segment : segments) {
			this.segmentNames.add(segment.getId());
		}
	}

	public void getMarkets() {
		//get available markets
		requestSubmitter.execute( new Runnable() {
			@Override
			public void run() {
				InternalEventService.getInstance().publish( new StatusMessageEvent(retrievingMarkets) );

				OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
				
				try {
					// Only market names that match a segment id are kept, in server order: a reply
					// of [A, B, C] with segments {A, C} gives the view [A, C].
					List<String> allMarkets = connService.getExternalMarketsFrom(getStartOfDay());
					
					List<String> markets = new ArrayList<String>();
					for (String market : allMarkets) {
						if(segmentNames.contains(market)) markets.add(market);
					}
					view.setMarkets(markets);
					// Replaces the retrieving message with an empty one once the view has its
					// data.
					InternalEventService.getInstance().publish( new StatusMessageEvent("") );
				} catch (ExternalMarketsException e) {
					InternalEventService.getInstance().publish(new StatusMessageEvent(errorRetrievingMarkets));	
				}
			}
		} );
	}
	
	public void getContracts(final String market) {

		requestSubmitter.execute( new Runnable() {
			@Override
			public void run() {
				InternalEventService.getInstance().publish( new StatusMessageEvent(retrievingContracts) );
				OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
				
				try {
					List<String> products = 
							connService.getContractsFrom(market, getStartOfDay());
					
					view.setContracts(products);
					InternalEventService.getInstance().publish( new StatusMessageEvent("") );
				} catch (ExternalMarketsException e) {
					InternalEventService.getInstance().publish(new StatusMessageEvent(errorRetrievingContracts));		
				}
			}
		} );		
	}
	
	public void getTrades(final String market, final String product) {

		requestSubmitter.execute( new Runnable() {
			@Override
			public void run() {
				InternalEventService.getInstance().publish( new StatusMessageEvent(retrievingTrades) );

				OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
				
				try {
					TradesDTO tradesDTO = connService.getTradesFrom(market, product, getStartOfDay());
					
					// The view replaces every table row with this list.
					view.setTrades(tradesDTO.getTrades());
					InternalEventService.getInstance().publish( new StatusMessageEvent("") );
				} catch (ExternalMarketsException e) {
					InternalEventService.getInstance().publish(new StatusMessageEvent(errorRetrievingTrades));	
				}
				
			}
		} );
	}

	
	/**
	 * Always true, so the view's hasActiveDependentServices always reports true as well.
	 */
	public boolean hasDependingServicesActives() {
		return true;
	}
	
	// HANDLERS
	
	@Override
	public void initHandlers() {
		// Each handler receives the view and QueryManager.class, and handlersManager maps it to
		// the one event type it should receive.
		serviceAvailableHdlr = new ServiceAvailableHandler(view, QueryManager.class);
		handlersManager.addHandlerFor(serviceAvailableHdlr, ServiceReadyEvent.class);
	
		
		serviceUnavailableHdlr = new ServiceUnavailableHandler(view, QueryManager.class);
		handlersManager.addHandlerFor(serviceUnavailableHdlr, ServiceNotReadyEvent.class);
		
		log.info("handlers initialised.");
	}

	@Override
	public void clearHandlers() {
		// Removes only the handler registrations; the InternalEventService subscriptions from
		// subscribeManagersEvents stay in place.
		handlersManager.removeThisHandler(serviceAvailableHdlr);
		handlersManager.removeThisHandler(serviceUnavailableHdlr);
	}
		
	public void subscribeManagersEvents(){		
		try {
			InternalEventService.getInstance().subscribe(ServiceReadyEvent.class, this);
			InternalEventService.getInstance().subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			// A failed subscription is only logged, and construction carries on.
			log.error(e,e);
		}
	}
	
	@Override
	public void inform(GenericEvent event) {
		if (handlersManager.hasHandlerFor(event)) {
			handlersManager.updateEvent(event);
		}
	}
	
	/**
	 * Returns midnight today in the default time zone: a call at 14:35:12.250 gives 00:00:00.000
	 * of the same date. All three queries pass it as their date argument.
	 */
	private Date getStartOfDay() {
		Calendar cal = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
		cal.set( Calendar.HOUR_OF_DAY, 0 );
		cal.set( Calendar.MINUTE, 0 );
		cal.set( Calendar.SECOND, 0 );
		cal.set( Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
