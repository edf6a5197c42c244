/*
 * Carries one status message string, fixed at construction and read back through getMessage.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class StatusMessageEvent extends GenericEvent {

    private String msg = null;

    public StatusMessageEvent(String message) {
        this.msg = message;

    }

    public String getMessage() {
        return msg;
    }

}
