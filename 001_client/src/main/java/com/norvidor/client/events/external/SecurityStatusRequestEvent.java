/*
 * Event with no data of its own: placeholder source, no segment, no username.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class SecurityStatusRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 7968077465356368055L;
	
	public SecurityStatusRequestEvent() {
	}

}
