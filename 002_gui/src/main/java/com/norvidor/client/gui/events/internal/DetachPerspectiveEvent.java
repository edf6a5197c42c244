package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * This event is to signal that a perspective has been detached.
 *
 */
public class DetachPerspectiveEvent extends GenericEvent {

    private String perspectiveName;

    /**
     * Only the name is carried. Listeners resolve the perspective from it.
     */
    public DetachPerspectiveEvent(final String perspectiveName) {
        this.perspectiveName = perspectiveName;
    }

    public String getPerspectiveName() {
        return perspectiveName;
    }

}
