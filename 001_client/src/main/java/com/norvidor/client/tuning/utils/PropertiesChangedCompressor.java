package com.norvidor.client.tuning.utils;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple compression loop that lets events be published but delays consumption
 * so the view being observed only is updated at discrete time increments.
 *
 */
public class PropertiesChangedCompressor<I, P extends Enum<P>> extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(PropertiesChangedCompressor.class);

	private Sink<I, P> view;
	private final Grid<I, P> grid;
	private volatile boolean started = false;
	// Single-slot queue used only as a wake-up signal for the compressor loop.
	private final BlockingQueue<Object> eventQueue = new ArrayBlockingQueue<Object>(1);
	private final Object queueFood = new Object();
	private volatile long delay = 1000;

	/**
	 * @param colType the enum of the properties whose changes are compressed
	 */
	public PropertiesChangedCompressor(Class<? extends P> colType) {
		this.grid = new Grid<I, P>(colType);
	}

	public void setView(Sink<I, P> view) {
		this.view = view;
	}


	/**
	 * Pushes the incoming change set into the grid and wakes the compressor loop.
	 */
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		@SuppressWarnings("unchecked")
		PropertyChangeEvent<I, P> event = (PropertyChangeEvent<I, P>) ev;
		PropertyChangeSet<I, P> propertyChangeSet = event.getChangeSet();

		grid.push(propertyChangeSet);
		//  ------------------------------------------------------------------
		//  Notify the compressor thread.
		//  ------------------------------------------------------------------
		eventQueue.offer(queueFood);	
	}

	/**
	 * Runs the compressor loop on the calling thread: waits for a signal,
	 * sleeps for the delay and then publishes the accumulated changes.
	 */
	public void start() {
		started = true;
		while(started) {
			try {
				// Blocks until at least one event has arrived, so an idle grid is never packed.
				eventQueue.take();
				// Events that arrive during this sleep are merged into the same pack, so the view
				// sees at most one update per delay.
				Thread.sleep(delay);
				List<PropertyChangeSet<I, P>> compressedChanges = grid.packChanges();

				publishChanges(compressedChanges);
			} catch (InterruptedException e) {
				log.info("compressor loop interrupted.");
				started = false;
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * @param changeSets
	 */
	private void publishChanges(List<PropertyChangeSet<I, P>> changeSets) {
		// With no view set, packed changes are dropped.
		if(view == null) {
			return;
		}

		List<I> ids = view.getIds();

		for (PropertyChangeSet<I, P> changeSet : changeSets) {
			// Only ids that the view currently lists are forwarded.
			if(ids.contains(changeSet.getId())) {
				PropertyChangeEvent<I, P> compressedEvent = new PropertyChangeEvent<I,P>(changeSet);
				view.consume(compressedEvent);
			}
		}
	}

	public interface Sink<I, P extends Enum<P>> {
		public List<I> getIds();

		public void consume(List<PropertyChangeSet<I, P>> changeSets);

		public void consume(PropertyChangeEvent<I, P> event);
	}

}
