package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Evento de publicacion de mensaje de reject por error de validacion de los campos del evento clinetes:
 * GetMarketDataEvent
 */
public class MarketDataRqRejectEvent extends GenericEvent{

	private static final long serialVersionUID = -99075126196969928L;
	/**
	 * No value is validated; nulls are stored as given.
	 */
	private String text;
	private String reason;
	private String symbol;
	private boolean toDepth;

	/**
	 * @param text
	 * @param reason
	 * @param symbol
	 * @param toDepth
	 */
	public MarketDataRqRejectEvent(String text, String reason, String symbol, boolean toDepth){
	    // Fields are set through the public setters, so a subclass overriding one also changes
	    // construction.
	    setText(text);
		setReason(reason);
		setSymbol(symbol);
		setToDepth(toDepth);
	}

	/**
	 * @param toDepth
	 *            the toDepth to set
	 */
	public void setToDepth(boolean toDepth) {
		this.toDepth = toDepth;
	}
	
	/**
	 * @return the toDepth
	 */
	public boolean isToDepth() {
		return toDepth;
	}


	/**
	 * @param symbol the symbol to set
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}


	/**
	 * @return the symbol
	 */
	public String getSymbol() {
		return symbol;
	}


	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}


	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

}
