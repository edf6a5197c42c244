/*
 * Samples a fixed list of named queue readings and hands them to the stats table. The constructor
 * registers twelve samplers, and startMonitoring runs all of them every 500 ms on one scheduler
 * thread. After each pass it asks the view to refresh on the Swing event thread, and the table
 * then reads the cached values by row index. The model also subscribes to service ready and
 * not-ready events and passes them to handlers tied to GraphManager, but only while a view is
 * attached.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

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
import com.norvidor.client.util.CoreServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatsModel extends DefaultModel<StatsView> {
	
	private static final Log log = LogFactory.getLog(StatsModel.class);
	private StatsView view;
	private HandlersManagerClient handlersManager;
	private ServiceAvailableHandler srvAvailableHndlr = null;
	private ServiceUnavailableHandler srvUnavHndlr = null;
	private InternalEventService iEventSrv;
	/**
	 * Filled only by the constructor and only read after that, by the sampling thread and by the
	 * table getters; its order fixes the row order.
	 */
	private List<PropertySample> properties = new ArrayList<>();
	/**
	 * Assigned on each startMonitoring call and used by stopMonitoring.
	 */
	private ScheduledExecutorService executor;
	private Runnable takeSnapshot;

	
	
	/**
	 * Pairs a row name with a supplier that is called again on every snapshot, so each reading is
	 * always fresh.
	 */
	public class ObservableProperty {
		
		public final String name;
		public final Supplier<Object> sampler;
		
		public ObservableProperty(String name, Supplier<Object> sampler) {
			this.name = name;
			this.sampler = sampler;
		}
	}
	
	private static class PropertySample {
		
		private ObservableProperty observable;
		/**
		 * Written by the scheduler thread and read on the event thread; volatile makes the latest
		 * write visible to readers. It is null until the first sample.
		 */
		private volatile Object sampledValue;
		
		public PropertySample(ObservableProperty observable) {
			this.observable = observable;
		}
		
		public void takeSample() {
			sampledValue = observable.sampler.get();
		}
		
		public Object getSampledValue() {
			return sampledValue;
		}
		
		public String getName() {
			return observable.name;
		}
	}
	
	/**
	 * Rows are numbered in registration order, so the first property registered becomes row 0.
	 */
	private void registerProperty(ObservableProperty prop) {
		properties.add(new PropertySample(prop));
	}
	
	public int getPropertyCount() {
		return properties.size();
	}
	
	/**
	 * Valid indexes run from 0 to getPropertyCount() - 1; any other index makes the ArrayList
	 * throw IndexOutOfBoundsException.
	 */
	public String getPropertyNameAt(int index) {
		return properties.get(index).getName();
	}
	
	public Object getPropertyValueAt(int index) {
		return properties.get(index).getSampledValue();
	}



	/**
	 * The view is stored before initHandlers because the handlers receive getView(). The handlers
	 * are built before subscribing, so an event that arrives at once already finds a handler.
	 */
	public StatsModel(StatsView view) {
		this.view = view;
		iEventSrv = InternalEventService.getInstance();
		handlersManager = new HandlersManagerClient();
		initHandlers();
		subscribeManagersEvents();
		registerProperties();
	}

	@Override
	public void initHandlers() {
		
		srvAvailableHndlr = new ServiceAvailableHandler(getView(), GraphManager.class);
		handlersManager.addHandlerFor(srvAvailableHndlr, ServiceReadyEvent.class);	
		srvUnavHndlr = new ServiceUnavailableHandler(getView(), GraphManager.class);
		handlersManager.addHandlerFor(srvUnavHndlr, ServiceNotReadyEvent.class);
		
	}


	private void subscribeManagersEvents() {
	
		try {
			iEventSrv.subscribe(ServiceReadyEvent.class, this);
			iEventSrv.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			// The error is only logged, and the model then receives no service events.
			log.error(e);
		}
	}


	@Override
	public void inform(GenericEvent event) {
		
		// Events are dropped once removeView has cleared the view, and also when no handler is
		// registered for the event's type.
		if(getView() != null && handlersManager.hasHandlerFor(event)) {
			handlersManager.updateEvent(event);
		}
		
	}


	@Override
	public void removeView(StatsView view) throws ApplicationException {
		// An ApplicationException from super.removeView is logged and not rethrown, and it also
		// skips unSubscribeEvents.
		try {
			this.view = null; // inform() ignores events once the view is gone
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


	/**
	 * Returns true in every case, so the view's hasActiveDependentServices always reports true.
	 */
	public boolean hasDependingServicesActives() {
		return true;
	}


	public StatsView getView() {
		return view;
	}


	public void startMonitoring() {
	  	
		log.info("Start monitoring");
    	// A new single-thread scheduler is created on each call and replaces the reference that
    	// stopMonitoring shuts down.
    	executor = Executors.newScheduledThreadPool(1);
    	
		// Samples are taken in list order before the refresh is queued. If a sampler throws, the
		// rest of that pass and its refresh are skipped. The catch keeps the exception from
		// escaping, so later periodic runs are not suppressed.
		takeSnapshot = () -> {
    		try {
    			for(PropertySample sample : properties) {
    				sample.takeSample();
    			}
    			// Sampling runs on the scheduler thread; the refresh is handed to the Swing event thread.
    			SwingUtilities.invokeLater(view::dataChanged);
    		} catch (Exception e) {
    			log.error("", e);
    		}
    	};
		// With an initial delay of 0 the first snapshot runs at once, then about twice a second. A
		// run that overruns delays the next one rather than overlapping it.
		executor.scheduleAtFixedRate(takeSnapshot, 0, 500, TimeUnit.MILLISECONDS);
	}


	/**
	 * Requires an earlier startMonitoring, because executor is assigned only there.
	 */
	public void stopMonitoring() {
		log.info("Stop monitoring");
		// Shutdown cancels future periodic runs but lets a pass already in progress finish.
		executor.shutdown();
		
	}


	/**
	 * Registers four readings for each of three queues, twelve rows in all. The names also serve
	 * as localization keys for the table's first column, and each supplier looks its queue up
	 * again on every call.
	 */
	private void registerProperties() {
		
		registerProperty(new ObservableProperty("DIRECT.depth", () -> CoreServiceUtils.getDirectQueue().getDepth())); 
		registerProperty(new ObservableProperty("DIRECT.lastSeqNum", () -> CoreServiceUtils.getDirectQueue().getLastMsgSeqNum()));
		registerProperty(new ObservableProperty("DIRECT.lastMsgType", () -> CoreServiceUtils.getDirectQueue().getLastMsgType()));
		registerProperty(new ObservableProperty("DIRECT.numberRead", () -> CoreServiceUtils.getDirectQueue().getNumberRead()));
		registerProperty(new ObservableProperty("PARK-URGENT.depth", () -> CoreServiceUtils.getParkUrgent().getDepth()));
		registerProperty(new ObservableProperty("PARK-URGENT.lastSeqNum", () -> CoreServiceUtils.getParkUrgent().getLastMsgSeqNum()));
		registerProperty(new ObservableProperty("PARK-URGENT.lastMsgType", () -> CoreServiceUtils.getParkUrgent().getLastMsgType()));
		registerProperty(new ObservableProperty("PARK-URGENT.numberRead", () -> CoreServiceUtils.getParkUrgent().getNumberRead()));
		registerProperty(new ObservableProperty("PARK-NORMAL.depth", () -> CoreServiceUtils.getParkNormal().getDepth()));
		registerProperty(new ObservableProperty("PARK-NORMAL.lastSeqNum", () -> CoreServiceUtils.getParkNormal().getLastMsgSeqNum()));
		registerProperty(new ObservableProperty("PARK-NORMAL.lastMsgType", () -> CoreServiceUtils.getParkNormal().getLastMsgType()));
		registerProperty(new ObservableProperty("PARK-NORMAL.numberRead", () -> CoreServiceUtils.getParkNormal().getNumberRead()));

		
	}
	
	
	
}
