/*
 * Carries one AbstractLogRecord, held in a final field fixed at construction, to whoever handles
 * this event.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.records.AbstractLogRecord;

public class LogRecordEvent extends GenericEvent{
	
	private static final long serialVersionUID = 1L;

	private final AbstractLogRecord record;
	
	public LogRecordEvent(AbstractLogRecord record) {
		this.record = record;
	}

	public AbstractLogRecord getRecord() {
		return record;
	}
	
}
