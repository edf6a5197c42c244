package com.norvidor.client.arch.common.order;

/**
 * Side of an order: BuyAction or SellAction, each a singleton that sets its name and FIX Side
 * code.
 */
public abstract class ActionType {

	/**
	 * "BUY" or "SELL".
	 */
	protected String type;

	/**
	 * FIX Side(54) value, '1' buy or '2' sell.
	 */
	protected char fixCode;

	public String getActionName() {
		return type;
	}

	public char getActionFixCode() {
		return fixCode;
	}

	/**
	 * true for buy, false for sell.
	 */
	public abstract boolean toBoolean();

	/**
	 * "Bid" or "Offer".
	 */
	public abstract String getBidOffer();

	/**
	 * The action name, which is also the value order filters compare with ("BUY", "SELL").
	 */
	@Override
	public String toString() {
		return type;
	}
}
