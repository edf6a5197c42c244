/*
 * Has no fields of its own, so listeners react to its type alone.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ReAssignFocusViewEvent extends GenericEvent {

    private static final long serialVersionUID = -8985599266803144311L;

}
