package com.norvidor.client.arch.quotes;

/**
 * 
 * Indicates the status of a {@link com.norvidor.client.arch.quotes.QuoteAccept}
 * 
 * The lifecycle of this status goes from "SUBMITTED" to either "ACCEPTED" or "REJECTED" upon response from the server.
 */
public enum QuotedOrderStatus {
	SUBMITTED("Enviada"), 
	ACCEPTED("Aceptada"),
	REJECTED("Rechazada");

	private final String displayName;

	private QuotedOrderStatus(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		// Returns Spanish display text. Use name() when storing or parsing.
		return displayName;
	}

}
