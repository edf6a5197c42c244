/*
 * An Active status named PARTIALLY FILLED. getInstance returns it typed as Active, and it inherits
 * Active's cancel, suspend and flags.
 */
package com.norvidor.client.arch.common.order.status;

public class PartiallyFilled extends Active{

	private static PartiallyFilled singleton = null;
	
	private PartiallyFilled(){}
	
	public static Active getInstance(){
		if (singleton == null){
			singleton = new PartiallyFilled();
		}
		return singleton;
	}

	@Override
	public String toString() {
		return PARTIALLY_FILLED;
	}
	
	
	
}
