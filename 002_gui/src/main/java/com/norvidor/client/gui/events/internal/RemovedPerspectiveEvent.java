package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

/**
 * This event is to signal that a perspective has been removed.
 *
 */
public class RemovedPerspectiveEvent extends GenericEvent {

	private final Perspective perspective;

	/**
	 * Carries the removed perspective object itself, not just its name.
	 */
	public RemovedPerspectiveEvent(final Perspective perspective) {
		this.perspective = perspective;
	}

	public Perspective getPerspective() {
		return perspective;
	}

}
