/*
 * Batches product property change events for one products view and applies them to its table on
 * the Swing event thread. processEvent pushes each incoming change event into a
 * PeriodicFlushBuffer. The consumer set in initBuffer merges each flushed batch into one event per
 * pid and queues those onto the event dispatch thread. There, processPropertyChange turns each
 * merged event into a table change for the view. The flush period comes from the "pviRefresh"
 * registry entry and is read again whenever an ApplicationPropertyChangedEvent with that name
 * arrives.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.config.register.ApplicationPropertyChangedEvent;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.events.internal.ProductTableChangedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.PeriodicFlushBuffer;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.util.profiling.Profiler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductPropertiesChangedHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(ProductPropertiesChangedHandler.class);
	private ProductsViewImpl view;
	/**
	 * Created once in the constructor; a change event reaches the view only through the consumer
	 * registered on this buffer.
	 */
	private PeriodicFlushBuffer<ProductPropertiesChangedEvent> buffer;

	public ProductPropertiesChangedHandler(ProductsModel model) {
		view = model.getView();
		initBuffer();
	}

	private void initBuffer() {
		buffer = new PeriodicFlushBuffer<ProductPropertiesChangedEvent>();
		// Collapsing runs on whatever thread the buffer calls the consumer from; only the view
		// updates go through invokeLater. Each event has its own try/catch, so one failing pid
		// does not stop the rest of the batch.
		buffer.setConsumer(eventStream -> {
			List<ProductPropertiesChangedEvent> collapsedEvents = collapseEvents(eventStream);
			SwingUtilities.invokeLater(() -> collapsedEvents.forEach(event -> {
				try {
					processPropertyChange(event);
				} catch (Exception e) {
					log.error("", e);
				}
			}));
		});
		buffer.setRefreshPeriod(getConfiguredRefreshPeriod());
	}

	/**
	 * Groups by the change set's pid. Within a group the events keep the stream's order, but
	 * groupingBy yields a HashMap, so the order of pids in the returned list is not fixed.
	 */
	private List<ProductPropertiesChangedEvent> collapseEvents(Stream<ProductPropertiesChangedEvent> stream) {
		// Collapse ProductPropertiesChangedEvents by pid
		Map<String, List<ProductPropertiesChangedEvent>> changeEventsByPid = stream
				.collect(Collectors.groupingBy(event -> {
					return event.getChangeSet().getPid();
				}));

		// Collapse changes for every pid (in parallel)
		List<ProductPropertiesChangedEvent> changeEventByPid = changeEventsByPid.values().parallelStream()
				.map(changeEvents -> collapseChanges(changeEvents)).collect(Collectors.toList());

		// Return collection of collapsed-pids
		return changeEventByPid;
	}

	// Note : The following assumes it receives a List with changes for the same
	// pid (hence no grouping is done)
	private ProductPropertiesChangedEvent collapseChanges(List<ProductPropertiesChangedEvent> changeEvents) {

		// The first event is the starting value, so it is skipped in the stream
		return changeEvents.stream().skip(1).reduce(changeEvents.get(0), (e0, e1) -> {
			// This is a left fold: for events A, B and C of one pid, the result is
			// accumulate(accumulate(A,B),C), carrying the ids of all three in that order. The list
			// must not be empty, which holds because groupingBy never makes empty groups. A single
			// event is returned unchanged.
			ProductPropertiesChangedEvent ppce = new ProductPropertiesChangedEvent(
					e0.getChangeSet().accumulate(e1.getChangeSet()));
			ppce.addEventIds(e0.getEventIds());
			ppce.addEventIds(e1.getEventIds());
			return ppce;
		});
	}

	/**
	 * Delegates to the buffer, which owns the flush schedule that drives the consumer set in
	 * initBuffer.
	 */
	public void startBuffer() {
		buffer.start();
	}

	public void stopBuffer() {
		buffer.stop();
	}

	private void processPropertyChange(ProductPropertiesChangedEvent event) {
		List<String> products = view.getModel().getProducts();
		// Events for pids no longer in the view's model are skipped. A product removed after this
		// check is caught below as NoSuchProductException.
		if (products.contains(event.getChangeSet().getPid())) {
			try {
				String viewId = view.getId();
				viewId = view.getTitleDesc();
				// Event ids are joined into one tag, e.g. ids 7 and 9 give "[7,9]". The same tag
				// is passed to the profiler and set on the generated table event.
				String eventId = "[" + String.join(",", event.getEventIds()) + "]";
				log.debug("PPCH : eventId = " + eventId);
				Profiler.getInstance().marketDataRendered(event.getChangeSet().getPid(), eventId, viewId);

				ProductTableChangedEvent tableChangedEvent = view.getPresentationGenerator()
						.generateLegacyEvent(event);
				tableChangedEvent.setEventIds(eventId);
				view.applyTableChangeEvent(tableChangedEvent);
			} catch (NoSuchProductException e) {
				// It means product has been removed after event is generated
				log.error("", e);
			}
		}
	}

	private long getConfiguredRefreshPeriod() {
		// Falls back to 1000 when the registry entry is missing or is not a number; the failure is
		// logged and the default is kept.
		long value = 1000;
		try {
			String configured = OasisRegistry.instance().get(String.class, "pviRefresh");
			value = Long.parseLong(configured);
		} catch (Exception e) {
			log.error("", e);
		}
		return value;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		if (ev instanceof ApplicationPropertyChangedEvent) {
			ApplicationPropertyChangedEvent apce = (ApplicationPropertyChangedEvent) ev;
			if (apce.getName().equals("pviRefresh")) {
				long period = getConfiguredRefreshPeriod();
				log.info("Detected PVI_REFRESH_PERIOD change to " + period);
				buffer.setRefreshPeriod(period);
			}
		} else {
			// Every event other than an ApplicationPropertyChangedEvent is taken to be a
			// ProductPropertiesChangedEvent, and the cast throws for any other type. Pushing only
			// enqueues the event; the work happens at the next flush.
			ProductPropertiesChangedEvent event = (ProductPropertiesChangedEvent) ev;
			buffer.push(event);
		}

	}
}
