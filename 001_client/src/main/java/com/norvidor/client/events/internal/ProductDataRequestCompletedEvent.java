package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Event is used to notify when a complete Product data request is finished
 */
public class ProductDataRequestCompletedEvent extends GenericEvent {

}
