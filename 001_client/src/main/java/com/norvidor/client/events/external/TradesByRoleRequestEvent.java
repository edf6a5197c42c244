/*
 * Base for trade queries that hold a request id and an operation type, with subclasses adding
 * either an Account or a user name.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.events.GenericEvent;

public abstract class TradesByRoleRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	private String rqId;
	private OperationType operationType;

	public TradesByRoleRequestEvent(String rqId, OperationType operationType, String marketCode) {
		// The market code is kept as the event's segment id, not in a field of this class.
		setSegmentId(marketCode);
		this.rqId = rqId;
		this.operationType = operationType;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public String getRqId() {
		return rqId;
	}

}
