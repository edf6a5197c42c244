/*
 * Stores a block trade's side count and one table per side, each table holding just an ACCOUNT_ID
 * entry and an ORDER_ID entry.
 */
package com.norvidor.client.arch.common.order;

import java.util.Hashtable;

public class BTSidesGroup {
	
	public static final String ORIG_ACCOUNT_ID = "OrigAccountID";
	public static final String ACCOUNT_ID = "AccountID";
	public static final String ORDER_ID = "OrderID";
	private Hashtable<String, String> sellSideHash;
	private Hashtable<String, String> buySideHash;
	private int sides;
	
	public BTSidesGroup(int sides) {
		this.sides = sides;
		sellSideHash = new Hashtable<String, String>();		
		buySideHash = new Hashtable<String, String>();
	}
	
	public int getSides() {
		return sides;
	}
	/**
	 * A second call overwrites the earlier account and order ID. Hashtable rejects null values, so
	 * a null argument throws NullPointerException.
	 */
	public void addBuySide(String account, String orderID) {
		buySideHash.put(ACCOUNT_ID, account);
		buySideHash.put(ORDER_ID, orderID);
	}
	
	public void addSellSide(String account, String orderID) {
		sellSideHash.put(ACCOUNT_ID, account);
		sellSideHash.put(ORDER_ID, orderID);
	}
	
	public Hashtable<String, String> getSellSideHash() {
		return sellSideHash;
	}

	public Hashtable<String, String> getBuySideHash() {
		return buySideHash;
	}
}
