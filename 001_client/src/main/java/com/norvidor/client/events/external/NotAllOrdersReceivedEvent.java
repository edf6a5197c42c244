package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * Notifies listeners that not all the orders of a user were received.
 */
public class NotAllOrdersReceivedEvent extends GenericEvent {

}
