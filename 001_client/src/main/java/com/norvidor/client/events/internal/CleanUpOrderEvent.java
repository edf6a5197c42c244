/*
 * Marker event with no data of its own beyond GenericEvent.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class CleanUpOrderEvent extends GenericEvent {

}
