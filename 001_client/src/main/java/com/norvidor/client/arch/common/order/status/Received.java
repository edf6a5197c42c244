/*
 * An early, not finalized status whose only true capability flag is canActivate; the other can
 * flags, isOut and isFilled are false. It overrides no transition method, so every request it
 * receives goes to Status's throwing defaults.
 */
package com.norvidor.client.arch.common.order.status;

public class Received extends Status {

	private static Received singleton = null;
	
	private Received(){}
	
	static public Received getInstance(){
		if (singleton == null){
			singleton = new Received();
		}
		return singleton;
	}
	
	@Override
	public String toString() {
		return RECEIVED;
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

}
