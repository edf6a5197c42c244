/*
 * Marker event with no fields, whose type alone is the signal.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class DecimalsEvent extends GenericEvent{

	public DecimalsEvent(){
	}

}
