/*
 * Converts one GenericEvent into another; a connector is supplied through setConnector.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.events.GenericEvent;

public interface IGenericEventTranslator {
	public GenericEvent getTranslatedEvent(GenericEvent srcEvent);
	public void setConnector(IConnector connector);
}
