/*
 * Chooses the sink for user-facing info messages. A sink registered in OasisRegistry wins;
 * otherwise a static fallback is used, which starts as a console sink.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

public abstract class UserMessageSink {

	private static UserMessageSink instance = new ConsoleUserMessageSink();

	public static UserMessageSink getInstance() {
		UserMessageSink sink = OasisRegistry.instance().get(UserMessageSink.class);
		return sink != null ? sink : instance;
	}

	/**
	 * Changes only the fallback; a registry entry still takes precedence.
	 */
	public static void setInstance(UserMessageSink instance) {
		UserMessageSink.instance = instance;
	}

	abstract public void displayInfoMessage(final String title, final String message);
}
