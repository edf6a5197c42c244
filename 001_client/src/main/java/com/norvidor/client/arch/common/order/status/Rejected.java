/*
 * A final, out status that carries a reason. Unlike the other statuses it is not a singleton: each
 * instance keeps the motivo passed to its constructor. Equality ignores motivo because Status
 * compares names only.
 */
package com.norvidor.client.arch.common.order.status;

public class Rejected extends Status {

	String motivo;
	
	public Rejected(String motivo){
		this.motivo = motivo;
	}
	
	@Override
	public String toString() {
		return REJECTED;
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

	public String getMotivo(){
		return motivo;
	}
	
	@Override
	public boolean isFinalized() {
		return true;
	}
	

}
