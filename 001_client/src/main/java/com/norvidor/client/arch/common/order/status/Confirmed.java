/*
 * A final status that allows no further action: every can flag is false and it is neither out nor
 * filled, yet isFinalized reports true. It overrides no transition, so each request throws from
 * Status.
 */
package com.norvidor.client.arch.common.order.status;

public class Confirmed extends Status {

	private static Confirmed singleton = null;
	
	private Confirmed(){}
	
	static public Confirmed getInstance(){
		if (singleton == null){
			singleton = new Confirmed();
		}
		return singleton;
	}
	
	@Override
	public String toString() {
		return CONFIRMED;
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
		return false;
	}

	@Override
	public boolean isFinalized() {
		return true;
	}

}
