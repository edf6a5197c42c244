/*
 * Carries a newly added perspective to listeners, along with a flag telling whether it was added
 * detached. Both values are set at construction and cannot change afterwards.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

/**
 * This event is to signal that a new perspective has been added.
 *
 */
public class AddedPerspectiveEvent extends GenericEvent {

    private final Perspective addedPerspective;

    /**
     * True when the perspective was added in its detached state; the constructor takes the value
     * without checking it.
     */
    private final boolean detached;

    public AddedPerspectiveEvent(final Perspective perspective, final boolean detached) {

        this.addedPerspective = perspective;
        this.detached = detached;
    }

    public Perspective getAddedPerspective() {
        return addedPerspective;
    }

    public boolean isDetached() {
        return detached;
    }
}
