/*
 * Has no fields of its own, so listeners react to its type alone.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

public class ExcelContributionStoppedEvent extends GenericEvent {

}
