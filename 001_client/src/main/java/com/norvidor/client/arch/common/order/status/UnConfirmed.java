/*
 * A not yet confirmed order that can only be activated. activate reads the order's total and
 * filled sizes to pick the next state. isUnconfirmed returns true only here.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;

public class UnConfirmed extends Status {

	static private UnConfirmed singleton = null;
	
	private UnConfirmed(){}
	
	static public UnConfirmed getInstance(){
		if (singleton == null){
			singleton = new UnConfirmed();
		}
		return singleton;
	}

	@Override
	public void activate(TradeOrder tradeOrder) throws UnConsistentStateException {
		SimpleOrder so = (SimpleOrder) tradeOrder;
		Size size = so.getSize();
		Size sizeFilled = so.getFilledSize();
		
		boolean filledSizeGreaterThanZero = !sizeFilled.isEmptySize();
		boolean orderIsNotCompleted = !size.equals(sizeFilled);
		
		if (filledSizeGreaterThanZero){
			if (orderIsNotCompleted){
				tradeOrder.setStatus(PartiallyFilled.getInstance());
			}
			else{
				tradeOrder.setStatus(Filled.getFilledInstance());
			}
		}
		else{
			tradeOrder.setStatus(Active.getInstance());
		}

		
	}
	
	@Override
	public String toString()
	{
		return UNCONFIRMED;
	}

	@Override
	public boolean canActivate() {
		return true;
	}

	@Override
	public boolean canFilled() {
		return false;
	}

	@Override
	public boolean canOut() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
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
	public boolean isUnconfirmed(){
		return true;
	}

}
