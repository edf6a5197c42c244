// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE server connection event.
package com.neva;

/**
 * A client connecting to or leaving a topic, or the server registering or dropping its service.
 */
public class DdeServerConnectionEvent {
	private final String service;
	private final String topic;

	DdeServerConnectionEvent(String service, String topic) {
		this.service = service;
		this.topic = topic;
	}

	public String getTopic() {
		return topic;
	}

	@Override
	public String toString() {
		return "DdeServerConnectionEvent[service=" + service + ", topic=" + topic + "]";
	}
}
