/*
 * Signals a preferences change and carries only the final node name given to the constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class PreferencesUpdatedEvent extends GenericEvent {

    private final String nodeName;

    public PreferencesUpdatedEvent(String nodeName) {
        this.nodeName = nodeName;

    }

    public String getNodeName() {
        return nodeName;
    }
}
