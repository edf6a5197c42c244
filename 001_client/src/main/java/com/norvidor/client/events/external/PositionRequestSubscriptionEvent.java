/*
 * Describes a position subscription request by request id, account, symbol and a one-character
 * subscription type. Nothing checks the type against the three constants, and the event leaves
 * segment id and username unset.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class PositionRequestSubscriptionEvent extends GenericEvent {

	private static final long serialVersionUID = 3504874916240196986L;
	
	/**
	 * Expected values for subscriptionType, as listed in getSubscriptionType's documentation.
	 */
	public static final char SNAPSHOT = '0';
	public static final char SNAPSHOT_PLUS_UPDATES = '1';
	public static final char DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST = '2';
	
	private String accountId;
	private char subscriptionType;
	private String symbol;
	private String reqId;
	
	/**
	 * Arguments come in the order reqId, type, symbol, account, which differs from the field
	 * order; swapping symbol and accountId compiles without error since both are strings.
	 */
	public PositionRequestSubscriptionEvent(String reqId, char subscriptionType, String symbol,
			String accountId) {
		this.reqId = reqId;
		this.accountId = accountId;
		this.subscriptionType = subscriptionType;
		this.symbol = symbol;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	/**
	 * 
	 * @return PositionRequestSubscriptionEvent.SNAPSHOT or
	 * PositionRequestSubscriptionEvent.SNAPSHOT_PLUS_UPDATES or 
	 * PositionRequestSubscriptionEvent.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST
	 */
	public char getSubscriptionType() {
		return subscriptionType;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	/**
	 * Use only if you want to change the subscriptionType.
	 */
	public void setSubscriptionType(char subscriptionType) {
		this.subscriptionType = subscriptionType;
	}
	
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public String getReqId() {
		return reqId;
	}
}
