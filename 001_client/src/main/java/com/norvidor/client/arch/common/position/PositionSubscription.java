package com.norvidor.client.arch.common.position;

import com.norvidor.client.arch.common.Subscription;

/**
 * Key of a position subscription: product id and account id (null for the position of all
 * accounts).
 */
public class PositionSubscription extends Subscription {

	private final String pid;
	private final String accId;

	public PositionSubscription(String pid, String accId) {
		this.pid = pid;
		this.accId = accId;
	}

	@Override
	public int hashCode() {
		return 31 * (pid == null ? 0 : pid.hashCode()) + (accId == null ? 0 : accId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		PositionSubscription other = (PositionSubscription) obj;
		return (pid == null ? other.pid == null : pid.equals(other.pid))
				&& (accId == null ? other.accId == null : accId.equals(other.accId));
	}
}
