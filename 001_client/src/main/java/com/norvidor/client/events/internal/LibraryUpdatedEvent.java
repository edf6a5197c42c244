/*
 * Marker event with no fields, signalling by its type alone.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class LibraryUpdatedEvent extends GenericEvent {

	public LibraryUpdatedEvent() {
	}

}
