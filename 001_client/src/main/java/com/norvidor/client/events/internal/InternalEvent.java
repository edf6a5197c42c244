/*
 * General internal event whose constructors pass a segment id and a user name on to GenericEvent,
 * with a null user in the one-argument form.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class InternalEvent extends GenericEvent {



    private static final long serialVersionUID = 9045997197573721605L;

    public InternalEvent(String segmentId, String username) {
        super(segmentId, username);
    }

    public InternalEvent(String segmentId) {
        super(segmentId, null);
    }

    public InternalEvent() {
    }

}
