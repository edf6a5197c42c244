/*
 * Empty base type that HandlersManager stores for each event class.
 */
package com.norvidor.client.arch.eventing;

public abstract class EventHandler {	
	public EventHandler() {
		super();
	}
}
