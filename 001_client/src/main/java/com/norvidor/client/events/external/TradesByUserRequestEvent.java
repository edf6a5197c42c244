/*
 * Carries a trade query scoped to a user name, with the request id, operation type and market code
 * handled by TradesByRoleRequestEvent.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.OperationType;

public class TradesByUserRequestEvent extends TradesByRoleRequestEvent {
	private static final long serialVersionUID = 2854517432711197290L;

	private String user;

	public TradesByUserRequestEvent(String rqId, String user, OperationType operationType, String marketCode) {
		super(rqId, operationType, marketCode);
		this.user = user;
	}

	public String getUser() {
		return user;
	}

}
