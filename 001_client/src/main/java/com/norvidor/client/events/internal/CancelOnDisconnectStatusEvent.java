/*
 * Announces whether cancel-on-disconnect is in use, with the flag held in a final field fixed when
 * the event is built.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class CancelOnDisconnectStatusEvent extends GenericEvent {

    private final boolean useCancelOnDisconnect;

    public CancelOnDisconnectStatusEvent(boolean useCancelOnDisconnect) {
        this.useCancelOnDisconnect = useCancelOnDisconnect;
    }

    public boolean useCancelOnDisconnect() {
        return useCancelOnDisconnect;
    }


}
