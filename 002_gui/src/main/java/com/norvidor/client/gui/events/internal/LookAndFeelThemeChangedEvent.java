package com.norvidor.client.gui.events.internal;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.events.GenericEvent;

/**
 * This event is to signal that the look and feel theme has changed.
 *
 */
public class LookAndFeelThemeChangedEvent extends GenericEvent {

    /**
     * Holds the new look-and-feel instance exactly as passed, without a null check.
     */
    private PlasticXPLookAndFeel lookAndFeel;

    public LookAndFeelThemeChangedEvent(PlasticXPLookAndFeel lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    public PlasticXPLookAndFeel getNewLookAndFeel() {
        return lookAndFeel;
    }

}
