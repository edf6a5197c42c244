/*
 * Implemented by AbstractEventService, whose publish delivers events asynchronously.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

public interface Publisher {
    void publish(GenericEvent ev);
}
