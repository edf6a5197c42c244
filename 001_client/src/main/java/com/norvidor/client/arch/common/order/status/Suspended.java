/*
 * A paused order that can still fill, be cancelled or resume, but cannot be suspended again or
 * activated. Active.suspend moves orders here.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;

public class Suspended extends Status{

	static private Suspended singleton = null;
	
	protected Suspended(){}
	
	static public Suspended getInstance(){
		if (singleton == null){
			singleton = new Suspended();
		}
		return singleton;
	}
	
	/**
	 * Follows the same rule as Active.cancel: an empty filled size goes to Out, any other goes to
	 * OutPartiallyFilled, and any exception in the cast or the size read falls back to Out.
	 */
	public void cancel(TradeOrder tradeOrder) throws UnConsistentStateException
	{
		try{
			SimpleOrder so = (SimpleOrder) tradeOrder;
			if (so.getFilledSize().isEmptySize())
			{
				tradeOrder.setStatus(Out.getInstance());
			}
			else
			{
				tradeOrder.setStatus(OutPartiallyFilled.getOutPartiallyFilledInstance());
			}
			
		}catch(Exception ex){
			tradeOrder.setStatus(Out.getInstance());
		}
	}
	
	@Override
	public String toString()
	{
		return SUSPENDED;
	}

	@Override
	public boolean canActivate() {
		return false;
	}

	@Override
	public boolean canFilled() {
		return true;
	}

	@Override
	public boolean canOut() {
		return true;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean canResume() {
		return true;
	}

	@Override
	public boolean isOut() {
		return false;
	}

	@Override
	public boolean isFilled() {
		return false;
	}

	@Override
	public boolean isFinalized() {
		return false;
	}

}
