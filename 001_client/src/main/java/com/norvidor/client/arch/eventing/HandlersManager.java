package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HandlersManager {
	private static final Log log = LogFactory.getLog(HandlersManager.class);

	/**
	 * Per exact event class, handlers in registration order; one handler may sit under several
	 * types.
	 */
	private Map<Class<? extends GenericEvent>, List<EventHandler>> handlers = Collections.synchronizedMap(new HashMap<Class<? extends GenericEvent>, List<EventHandler>>());

	/**
	 * Removes all the handlers list.
	 */
	public void removeAllHandlers() {
		handlers.clear();
	}

	/**
	 * Removes a handler from the list.
	 * @param handler the handler to remove.
	 */
	public void removeThisHandler(EventHandler handler) {
		// Removes one occurrence from every type list; emptied lists stay in the map.
		Collection<List<EventHandler>> handlersForType = new ArrayList<List<EventHandler>>(handlers.values());
		Iterator<List<EventHandler>> it = handlersForType.iterator();
		while (it.hasNext()) {
			List<EventHandler> col = it.next();
			if (col.contains(handler)) {
				col.remove(handler);
			}
		}
	}

	/**
	 * Adding the same handler twice for a type makes it run twice per event.
	 */
	public void addHandlerFor(EventHandler eventHnd, Class<? extends GenericEvent> key) {
		synchronized (handlers) {
			if (!handlers.containsKey(key)) {
				createNewCategory(key);
			}
		}
		addHandlerForExistingCategory(eventHnd, key);
	}

	private void addHandlerForExistingCategory(EventHandler eventHnd, Class<? extends GenericEvent> type) {
		if (handlers.containsKey(type)) {
			List<EventHandler> handlersForType = handlers.get(type);
			handlersForType.add(eventHnd);
		}
	}

	private void createNewCategory(Class<? extends GenericEvent> type) {
		List<EventHandler> handlersCol = Collections.synchronizedList(new ArrayList<EventHandler>());
		handlers.put(type, handlersCol);
	}

	/**
	 * Returns the live list, or null when the type was never registered.
	 */
	protected List<EventHandler> handlersFor(Class<? extends GenericEvent> eventType) {
		return handlers.get(eventType);
	}

	/**
	 * Processes the event by looking through the handlers registered for its type. Then the handlers processEvent method is called.
	 * If an exception is thrown by processEvent, it is catched and dumped to the log.
	 * @param ev the event to process.
	 */
	public void updateEvent(GenericEvent ev) {
		// A handler that throws stops the rest for this event; the exception is only logged.
		try {
			List<EventHandler> handlers = handlersFor(ev.getClass());

			if (handlers == null)
				return;

			// A handler that is not a GenericEventHandler fails the cast and is logged like a
			// handler failure.
			Iterator<EventHandler> it = new ArrayList<EventHandler>(handlers).iterator();
			while (it.hasNext()) {
				((GenericEventHandler) it.next()).processEvent(ev);
			}
		} catch (Exception ex) {
			log.error("",ex);
		}
	}
}
