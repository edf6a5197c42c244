/*
 * Reports a closed perspective by name, and getClosedPerspectiveName returns the name passed to
 * the constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ClosedPerspectiveEvent extends GenericEvent{

	private String perspectiveName;
	
	public ClosedPerspectiveEvent(String perspectiveName){
		this.perspectiveName = perspectiveName;
	}

	public String getClosedPerspectiveName() {
		return perspectiveName;
	}

}
