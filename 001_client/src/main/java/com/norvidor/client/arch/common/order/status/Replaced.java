/*
 * An Out status that, unlike Out, can be activated again; activate sends the order back to Active
 * or PartiallyFilled according to its filled size.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;

public class Replaced extends Out{

	static private Replaced singleton = null;
	
	private Replaced(){}
	
	static public Replaced getInstance(){
		if (singleton == null){
			singleton = new Replaced();
		}
		return singleton;
	}
	
	/**
	 * Example with size 100: filled 0 or filled 100 gives Active, and filled 40 gives
	 * PartiallyFilled. The cast has no catch, so a TradeOrder that is not a SimpleOrder throws
	 * ClassCastException.
	 */
	public void activate(TradeOrder tradeOrder) throws UnConsistentStateException {
		SimpleOrder so = (SimpleOrder) tradeOrder;
		Size size = so.getSize();
		Size sizeFilled = so.getFilledSize();
		
		if (sizeFilled.isEmptySize() || size.equals(sizeFilled)){
			tradeOrder.setStatus(Active.getInstance());
		}
		else{
			tradeOrder.setStatus(PartiallyFilled.getInstance());
		}
		
	}
	
	@Override
	public String toString()
	{
		return REPLACED;
	}

	@Override
	public boolean canActivate() {
		return true;
	}

}
