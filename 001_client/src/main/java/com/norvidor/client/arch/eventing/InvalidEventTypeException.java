package com.norvidor.client.arch.eventing;

import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvalidEventTypeException extends Exception{
	private static final Log log = LogFactory.getLog(InvalidEventTypeException.class);		
	
	/**
	 * Simple exception to notify the user that he was about to register a subscriber for a non-valid event type
	 * @param ev
	 */
	public InvalidEventTypeException(GenericEvent ev){
		// Logs the event class when constructed; the exception itself carries no message.
		log.error("Invalid Event Type:");
		log.error(ev.getClass());
	}
	
	public InvalidEventTypeException() {
		super();
	}
}
