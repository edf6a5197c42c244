/*
 * Turns one client GenericEvent into the FIX messages to send, which may be several, or raises
 * MessageException.
 */
package com.norvidor.client.communications.fix.translators;

import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.events.GenericEvent;

import quickfix.Message;

public interface ClientToFixInterface {

	Message[] getTranslatedEvent(GenericEvent gReqEvt) throws MessageException;
}
