package com.norvidor.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record for the FIX message log: date and time, then the message, like the
 * "%d %m%n" pattern of the other logs.
 */
public class CustomFormatter extends Formatter {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	@Override
	public synchronized String format(LogRecord record) {
		return dateFormat.format(new Date(record.getMillis())) + " " + formatMessage(record)
				+ System.lineSeparator();
	}
}
