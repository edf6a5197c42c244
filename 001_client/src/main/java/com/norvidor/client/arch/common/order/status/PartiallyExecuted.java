/*
 * A Filled status named PARTIALLY EXECUTED that inherits Filled's flags, so it counts as filled
 * and finalized.
 */
package com.norvidor.client.arch.common.order.status;

public class PartiallyExecuted extends Filled {

	static private PartiallyExecuted singleton = null;
	
	static public PartiallyExecuted getInstance(){
		if (singleton == null){
			singleton = new PartiallyExecuted();
		}
		return singleton;
	}
	
	public String toString(){
		return PARTIALLY_EXECUTED;
	}
	
}
