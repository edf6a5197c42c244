/*
 * Specializes ColorDecorator for AbstractLogRecord values, passing the wrapped record straight to
 * the decorator's constructor.
 */
package com.norvidor.client.gui.services.log.color;

import com.norvidor.client.gui.util.collection.grouping.ColorDecorator;
import com.norvidor.client.services.log.records.AbstractLogRecord;

public class LogRecordColorWrapper extends ColorDecorator<AbstractLogRecord> {

	public LogRecordColorWrapper(AbstractLogRecord val) {
		super(val);
	}
}
