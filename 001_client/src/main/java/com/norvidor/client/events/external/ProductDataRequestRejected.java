package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

/**
 * The server rejected a security list request: the text names the symbol, the reason tells why.
 */
public class ProductDataRequestRejected extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private String text;
	private String reason;

	public ProductDataRequestRejected(String text, String reason) {
		this.text = text;
		this.reason = reason;
	}

	public String getText() {
		return text;
	}

	public String getReason() {
		return reason;
	}
}
