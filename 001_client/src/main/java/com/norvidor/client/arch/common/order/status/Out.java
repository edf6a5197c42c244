/*
 * A closed order: isOut and isFinalized are true and every can flag is false. OutPartiallyFilled
 * and Replaced extend it through the protected constructor and inherit these flags unless they
 * override them, as Replaced does for canActivate.
 */
package com.norvidor.client.arch.common.order.status;

public class Out extends Status {

	static private Out singleton = null;
	
	protected Out(){}
	
	static public Out getInstance(){
		if (singleton == null){
			singleton = new Out();
		}
		return singleton;
	}
	
	@Override
	public String toString(){
		return OUT;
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
		return true;
	}

	@Override
	public boolean isFilled() {
		return false;
	}
	

	@Override
	public boolean isFinalized() {
		return true;
	}

}
