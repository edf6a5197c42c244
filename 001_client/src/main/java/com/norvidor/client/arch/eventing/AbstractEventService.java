package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subscribers are matched on the event's exact runtime class, so a subscriber to a parent type
 * does not receive subclass events.
 */
public abstract  class AbstractEventService implements Publisher {
	private Log log = LogFactory.getLog(getClass());

	private final ConcurrentHashMap<Class<? extends GenericEvent>, Set<Subscriber>> subscriptions = new ConcurrentHashMap<>();

	/**
	 * A single worker thread delivers events passed to publish in the order they were published.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();

	@Override
	public void publish(final GenericEvent event) {
		executor.execute(() -> {
            publisher.accept(event);
		});
	}

	/**
	 * Delivers on the caller's thread, bypassing the worker queue.
	 */
	private void publishSync(final GenericEvent event) {
		publisher.accept(event);
	}

	public void publishEvents(final List<GenericEvent> eventList){
		for(GenericEvent genericEvent : eventList){
			publish(genericEvent);
		}
	}

	public void publishEventsSync(final List<GenericEvent> eventList){
		for(GenericEvent genericEvent : eventList){
			publishSync(genericEvent);
		}
	}

	/**
	 * A subscriber that throws is logged and the remaining subscribers are still informed.
	 */
	private final Consumer<GenericEvent> publisher = event -> {
		Set<Subscriber> subscribers = subscriptions.get(event.getClass());
		if (subscribers != null) {
			for (Subscriber subscriber : subscribers) {
				try {
					subscriber.inform(event);
				} catch (Exception e) {
					log.error("Failed to inform event: ", e);
				}
			}
		}
	};

	/**
	 * Allows to register a subscriber for a type (class) of events. When the event is published, the Subscriber will be
	 * informed by invoking the {@link Subscriber#inform(GenericEvent event)}, providing the event as the parameter.
	 * 
	 */
	public void subscribe(Class<? extends GenericEvent> eventType, Subscriber subscriber) throws InvalidEventTypeException {
		try {
			Set<Subscriber> s = subscriptions.get(eventType); //perform only one lookup in the map
			if (s == null) {//create the subscription only if it is not there yet
				// A set ignores a subscriber added twice; copy-on-write lets subscribe and
				// unsubscribe run during delivery.
				Set<Subscriber> set = new CopyOnWriteArraySet<Subscriber>();
				// putIfAbsent keeps one set per type when two threads subscribe at once.
				Set<Subscriber> oldSet = subscriptions.putIfAbsent(eventType, set);
				//someone else already put one by now, use it
				if (oldSet != null) {
					set = oldSet;
				}
				set.add(subscriber);
			} else {
				s.add(subscriber);
			}
		} catch (Exception e) {
			log.error("Error registering subscriber for event type "+ eventType, e);
		}
	}

	/**
	 * Allows to unregister a subscriber so it doesnt get informed of events anymore
	 */
    public void unsubscribe(Class<? extends GenericEvent> eventType, Subscriber subscriber) throws InvalidEventTypeException {
        Set<Subscriber> s = subscriptions.get(eventType);
        if (s != null) {
            s.remove(subscriber);
        }
    }

	/**
	 * Allows to unregister every subscriber, they won't get informed of any event.
	 */
	public void unsubscribeAll() {
		// Drops every type mapping; events already queued then find no subscribers.
		subscriptions.clear();
	}
}
