/*
 * An Active state shown as OUT PENDING that keeps Active's cancel, suspend and flags, including
 * isActive.
 */
package com.norvidor.client.arch.common.order.status;

public class CancelPending extends Active{

	private static CancelPending singleton = null;
	
	public static Active getInstance(){
		if (singleton == null){
			singleton = new CancelPending();
		}
		return singleton;
	}
	

	@Override
	public String toString() {
		return CANCEL_PENDING;
	}
	
	
	
	
}
