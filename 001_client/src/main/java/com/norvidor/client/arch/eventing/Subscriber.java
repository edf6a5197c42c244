/*
 * Callback that AbstractEventService calls for each published event of a subscribed class.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

public interface Subscriber {
    void inform(GenericEvent ev);
}
