/*
 * Marker event carrying no data, whose constructor only calls GenericEvent's.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ConnectedStateEvent extends GenericEvent {

	public ConnectedStateEvent() {
		super();
	}


}
