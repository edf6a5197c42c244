/*
 * An Out status named OUT PARTIALLY FILLED, which cancel picks when some size had already filled;
 * all flags come from Out.
 */
package com.norvidor.client.arch.common.order.status;

public class OutPartiallyFilled extends Out{

	static private OutPartiallyFilled singleton = null;
	
	static public OutPartiallyFilled getOutPartiallyFilledInstance(){
		if (singleton == null){
			singleton = new OutPartiallyFilled();
		}
		return singleton;
	}
	
	public String toString(){
		return OUT_PARTIALLY_FILLED;
	}
	
}
