/*
 * Samples queue statistics in the background and serves the latest values by index to the command
 * table. Twelve properties, four per processing queue, are registered in the constructor.
 * startMonitoring then starts a single-thread scheduler that refreshes every sample each 500 ms,
 * and stopMonitoring shuts it down. Separately, the model subscribes to service ready and
 * not-ready events and, while a view is attached, hands them to handlers bound to GraphManager.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.command;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommandModel extends DefaultModel<CommandView> {
    /**
     * Pairs a display name, which the table also uses as a localization key, with a supplier that
     * is queried on each sampling round.
     */
    public class ObservableProperty {
        public final String name;
        public final Supplier<Object> sampler;

        public ObservableProperty(String name, Supplier<Object> sampler) {
            this.name = name;
            this.sampler = sampler;
        }
    }

    /**
     * Holds the last value read for one property; the field is volatile because the sampler thread
     * writes it while the table reads it from another thread.
     */
    private static class PropertySample {
        private ObservableProperty observable;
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

    private static final Log log = LogFactory.getLog(CommandModel.class);
    private CommandView view;
    private HandlersManagerClient handlersManager;

    /** Service availability subscriber handlers */
    private ServiceAvailableHandler srvAvailableHndlr = null;
    private ServiceUnavailableHandler srvUnavHndlr = null;
    private InternalEventService iEventSrv;

    /** properties we are sampling */
    private List<PropertySample> properties = new ArrayList<>();

    /** The sampler */
    private ScheduledExecutorService executor;
    private Runnable takeSnapshot;

    private void registerProperty(ObservableProperty prop) {
        properties.add(new PropertySample(prop));
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * Indexes follow registration order: 0 is DIRECT.depth, 4 is PARK-URGENT.depth and 8 is
     * PARK-NORMAL.depth; an index outside 0 to 11 throws IndexOutOfBoundsException.
     */
    public String getPropertyNameAt(int index) {
        return properties.get(index).getName();
    }

    /**
     * Returns null until the first sampling round has run.
     */
    public Object getPropertyValueAt(int index) {
        return properties.get(index).getSampledValue();
    }

    /**
     * Model constructor
     */
    public CommandModel(final CommandView view) {
        // The view is stored first because initHandlers passes getView() to the handlers;
        // properties are registered before any monitoring can start.
        this.view = view;
        iEventSrv = InternalEventService.getInstance();
        handlersManager = new HandlersManagerClient();
        initHandlers();
        subscribeManagersEvents();
        registerProperties();
    }

    /**
     * Init service available and unavailable handlers
     */
    @Override
    public void initHandlers() {
        // Each handler is registered under the event class it serves, which is how inform later
        // finds it.
        srvAvailableHndlr = new ServiceAvailableHandler(getView(), GraphManager.class);
        handlersManager.addHandlerFor(srvAvailableHndlr, ServiceReadyEvent.class);
        srvUnavHndlr = new ServiceUnavailableHandler(getView(), GraphManager.class);
        handlersManager.addHandlerFor(srvUnavHndlr, ServiceNotReadyEvent.class);
    }

    /**
     * subscribe events
     */
    private void subscribeManagersEvents() {
        try {
            iEventSrv.subscribe(ServiceReadyEvent.class, this);
            iEventSrv.subscribe(ServiceNotReadyEvent.class, this);

        } catch (InvalidEventTypeException e) {
            // A failed subscription is only logged, and the model then receives no service events.
            log.error(e);
        }
    }

    @Override
    public void inform(final GenericEvent event) {
        // Events are dropped once the view has been removed or when no handler is registered for
        // their type.
        if ((getView() != null) && handlersManager.hasHandlerFor(event)) {
            handlersManager.updateEvent(event);
        }
    }

    @Override
    public void removeView(final CommandView view) throws ApplicationException {
        try {
            // Clearing the view first makes inform ignore events even if unsubscribing fails; an
            // ApplicationException from these calls is logged and not rethrown.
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

    /** Always reports the depending services as active */
    public boolean hasDependingServicesActives() {
        return true;
    }

    public CommandView getView() {
        return view;
    }

    public void startMonitoring() {
        log.info("Start monitoring");
        // Each call creates a new single-thread scheduler; the first round runs at once and later
        // ones every 500 ms, counted from start to start.
        executor = Executors.newScheduledThreadPool(1);
        takeSnapshot = () -> {
            // The catch keeps the scheduled task alive, since a periodic task that throws is not
            // run again; a failing supplier still skips the remaining samples of that round.
            try {
                for (PropertySample sample : properties) {
                    sample.takeSample();
                }
            } catch (Exception e) {
                log.error("", e);
            }
        };
        executor.scheduleAtFixedRate(takeSnapshot, 0, 500, TimeUnit.MILLISECONDS);
    }

    public void stopMonitoring() {
        log.info("Stop monitoring");
        // shutdown lets a running round finish and cancels the later ones.
        executor.shutdown();
    }

    /** Register the properties we are monitoring */
    private void registerProperties() {
        // Each supplier fetches its queue from CoreServiceUtils on every sample, so a queue
        // replaced between rounds is picked up; the registration order fixes the table rows.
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
