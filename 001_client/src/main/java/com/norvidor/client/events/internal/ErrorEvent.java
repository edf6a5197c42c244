package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * An error to show the user in the error alerts, with a title and a text.
 */
public class ErrorEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	private String title;
	private String text;

	public ErrorEvent() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
