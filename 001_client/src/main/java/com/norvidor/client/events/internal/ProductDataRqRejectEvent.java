package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Evento de publicacion del reject de un pedido de datos de producto (security list).
 */
public class ProductDataRqRejectEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private String text;
	private String reason;

	public ProductDataRqRejectEvent(String text, String reason) {
		this.text = text;
		this.reason = reason;
	}

	public String getText() {
		return text;
	}
}
