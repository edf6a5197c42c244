/*
 * Represents a live order that can still fill, be cancelled or be suspended. CancelPending and
 * PartiallyFilled inherit its transitions and flags and change only the name. cancel moves the
 * order to Out or OutPartiallyFilled, depending on whether any size has filled. suspend moves it
 * to Suspended.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;

public class Active extends Status{

	static private Active singleton = null;
	
	protected Active(){}
	
	static public Active getInstance(){
		if (singleton == null){
			singleton = new Active();
		}
		return singleton;
	}
	
	/**
	 * Any failure in the cast or the size read, such as a TradeOrder that is not a SimpleOrder,
	 * lands the order in Out instead of throwing.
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
	
	public void suspend(TradeOrder tradeOrder) throws UnConsistentStateException
	{
		tradeOrder.setStatus(Suspended.getInstance());
	}
	
	public String toString(){
		return ACTIVE;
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
		return true;
	}

	@Override
	public boolean canResume() {
		return false;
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

	@Override
	public boolean isActive() {
		return true;
	}
	
	

}
