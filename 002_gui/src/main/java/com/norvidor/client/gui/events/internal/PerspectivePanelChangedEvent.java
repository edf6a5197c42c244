package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

/**
 * This event is to signal that the panel of a perspective has changed.
 *
 */
public class PerspectivePanelChangedEvent extends GenericEvent {

    /**
     * The whole perspective is passed, so listeners can read its current panel directly.
     */
    private Perspective perspective;

    public PerspectivePanelChangedEvent(Perspective perspective) {
        this.perspective = perspective;
    }

    public Perspective getPerspective() {
        return perspective;
    }

}
