/*
 * Provides the single shared sell side of an order, created lazily under the class lock, with type
 * "SELL" and fix code '2'.
 */
package com.norvidor.client.arch.common.order;

public class SellAction extends ActionType {

    private static SellAction singleton = null;

	private SellAction() {
		type = "SELL";
		fixCode = '2';
	}
	
    public static synchronized SellAction getInstance() {
        if (singleton == null) {
            singleton = new SellAction();
        }        
        return singleton;
    }

    /**
     * False marks the sell side; SimpleOrder stores this boolean and maps false back to this
     * instance.
     */
    public boolean toBoolean() {
    	return false;
    }
    
    public String getBidOffer() {
    	return "Offer";
    }
}
