package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * This event is to signal that a certain perspective is now the active one.
 *
 */
public class ActivePerspectiveEvent extends GenericEvent {

	private String perspectiveName;

	/**
	 * Carries only the name, so listeners must look up the perspective themselves.
	 */
	public ActivePerspectiveEvent(final String perspectiveName) {
		this.perspectiveName = perspectiveName;
	}

	public String getPerspectiveName() {
		return perspectiveName;
	}
}
