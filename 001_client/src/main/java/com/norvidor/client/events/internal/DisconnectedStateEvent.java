/*
 * Marker event with no data, whose type alone signals the disconnected state.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class DisconnectedStateEvent extends GenericEvent {

}
