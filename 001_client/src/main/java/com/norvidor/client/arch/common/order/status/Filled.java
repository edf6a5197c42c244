/*
 * A completed status: isFilled and isFinalized are true and every can flag is false, so every
 * transition request throws from Status. PartiallyExecuted extends it through the protected
 * constructor and keeps these flags.
 */
package com.norvidor.client.arch.common.order.status;

public class Filled extends Status{

	static private Filled singleton = null;
	
	protected Filled(){}
	
	static public Filled getFilledInstance(){
		if (singleton == null){
			singleton = new Filled();
		}
		return singleton;
	}
	
	@Override
	public String toString(){
		return FILLED;
	}

	@Override
	public boolean canActivate() {
		return false;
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
		return true;
	}
	

	@Override
	public boolean isFinalized() {
		return true;
	}

}
