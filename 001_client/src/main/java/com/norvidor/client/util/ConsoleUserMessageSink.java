/*
 * Sends info messages to the log at info level instead of displaying them, formatted as title, a
 * dash, then the message.
 */
package com.norvidor.client.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsoleUserMessageSink extends UserMessageSink {
	private final Log log = LogFactory.getLog(ConsoleUserMessageSink.class);	

	@Override
	public void displayInfoMessage(String message, String title) {
		log.info("" + title + " - " + message);
	}
}
