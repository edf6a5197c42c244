/*
 * Handler type that HandlersManager casts each registered handler to before calling processEvent.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

public abstract class GenericEventHandler extends EventHandler {
    public abstract void processEvent(GenericEvent ev) throws Exception;
}
