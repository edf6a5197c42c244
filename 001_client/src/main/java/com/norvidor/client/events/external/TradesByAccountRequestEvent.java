/*
 * Carries a trade query scoped to one Account, adding it to the request id, operation type and
 * market code kept by TradesByRoleRequestEvent.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;

public class TradesByAccountRequestEvent extends TradesByRoleRequestEvent {
	private static final long serialVersionUID = 2854517432711197290L;

	private Account account;

	public TradesByAccountRequestEvent(String rqId, Account account, OperationType operationType, String marketCode) {
		super(rqId, operationType, marketCode);
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}

}
