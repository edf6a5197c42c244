/*
 * Dispatches each event to the handlers registered for its exact class, holding the handler list's
 * lock while they run. It also reports whether an event or a class has any handlers.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HandlersManagerClient extends HandlersManager {
	private static final Log log = LogFactory.getLog(HandlersManagerClient.class);

	public HandlersManagerClient() {
		super();
	}

	@Override
	public void updateEvent(GenericEvent ev) {
		try{
			List<EventHandler> handlers = handlersFor(ev.getClass());
			
			if (handlers == null) {
				return;
			}
			
			// The list is a synchronized list, so holding its lock blocks adds and removes made
			// through it until every handler has run. The base class instead iterates over a copy.
			synchronized (handlers) { //protected concurrent access while invoking handlers to avoid ConcurrentModificationExceptions and handler already removed
				Iterator<EventHandler> it = handlers.iterator();
				while (it.hasNext()){
					GenericEventHandler eventHandler = (GenericEventHandler) it.next();
					eventHandler.processEvent(ev);
				}
			}
		}
		catch (Exception ex){
			// An exception from one handler ends the loop, so the handlers after it do not receive
			// the event.
			log.error(ex, ex);
		}
	}

	public boolean hasHandlerFor(GenericEvent ge) {
		if( handlersFor(ge.getClass()) == null) {
			return false;
		} else {
			// A class whose handlers were all removed keeps an empty list, so an empty list also
			// counts as having no handler.
			if( handlersFor(ge.getClass()).size() == 0 ) {
				return false;
			}
		}
		return true;
	}

	public boolean hasHandlerFor(Class<? extends GenericEvent> clazz){
		if( handlersFor(clazz) == null) {
			return false;
		} else {
			if( handlersFor(clazz).size() == 0 ) {
				return false;
			}
		}
		return true;
	}
}
