// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE server transaction event.
package com.neva;

/**
 * A request, advise or poke of a client on one topic and item; a listener answers a request or an
 * advise by setting the data.
 */
public class DdeServerTransactionEvent {
	private final String topic;
	private final String item;
	private final int format;
	private byte[] requestedData;

	DdeServerTransactionEvent(String topic, String item, int format) {
		this.topic = topic;
		this.item = item;
		this.format = format;
	}

	public String getTopic() {
		return topic;
	}

	public String getItem() {
		return item;
	}

	public int getFormat() {
		return format;
	}

	public void setRequestedData(byte[] data) {
		this.requestedData = data;
	}

	byte[] requestedData() {
		return requestedData;
	}

	@Override
	public String toString() {
		return "DdeServerTransactionEvent[topic=" + topic + ", item=" + item + ", format=" + format + "]";
	}
}
