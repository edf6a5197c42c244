/*
 * Lazily creates one shared event service; getInstance is synchronized, so concurrent first calls
 * get the same instance.
 */
package com.norvidor.client.arch.eventing;

public class EventService extends AbstractEventService {
	private static EventService singleton=null;
	
	public static synchronized EventService getInstance() {
		if (singleton== null) {
			singleton=new EventService();
		}
		return singleton;
	}

}
