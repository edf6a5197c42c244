/*
 * Signals a perspective rename. It carries the perspective object and the name it had before, both
 * fixed at construction.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

/**
 * This event is to signal that a perspective has been renamed.
 *
 */
public class RenamedPerspectiveEvent extends GenericEvent {

	private final Perspective perspective;

	/**
	 * Kept separately because the event holds only the old name; listeners get the current name
	 * from the perspective.
	 */
	private final String oldName;

	public RenamedPerspectiveEvent(final Perspective perspective, final String oldName) {
		this.perspective = perspective;
		this.oldName = oldName;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public String getOldName() {
		return oldName;
	}
}
