package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * This event represents the fact that an application has
 * received all the orders of a user
 */
public class AllOrdersReceivedEvent extends GenericEvent {

}
