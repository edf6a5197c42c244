package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * This event is to signal that a perspective has been attached.
 *
 */
public class AttachPerspectiveEvent extends GenericEvent {

    private String perspectiveName;

    /**
     * Only the name is carried. Listeners resolve the perspective from it.
     */
    public AttachPerspectiveEvent(final String perspectiveName) {
        this.perspectiveName = perspectiveName;
    }

    public String getAttachedPerspectiveName() {
        return perspectiveName;
    }
}
