/*
 * Lazily created single buy side: its type is "BUY", its FIX side code is '1', it reads as true
 * and it shows as "Bid".
 */
package com.norvidor.client.arch.common.order;

public class BuyAction extends ActionType {
	private static BuyAction singleton;
	
	public static synchronized BuyAction getInstance() {
		if (singleton == null) {
			singleton = new BuyAction();
		}
		return singleton;
	}
	
	private BuyAction() {	type = "BUY";
							fixCode = '1';
						}
	
	@Override
	public boolean toBoolean() {		
		return true;
	}
	
	@Override
	public String getBidOffer() {		
		return "Bid";
	}

}
