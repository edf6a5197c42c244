/*
 * Carries a text response, set once by the constructor and read through getText.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class DayResumeDataInternalResponseEvent extends GenericEvent {

	private String text;

	public DayResumeDataInternalResponseEvent(String text, String msg) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
