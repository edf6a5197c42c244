package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

/**
 * Positions of one account, answered to a position query made on demand. The account id may be
 * null.
 */
public class PositionReportOnDemandInternalEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;

	private String accId;
	private List<PositionData> positions;

	public PositionReportOnDemandInternalEvent(String accId, List<PositionData> positions) {
		this.accId = accId;
		this.positions = positions;
	}

	public String getAccId() {
		return accId;
	}

	public List<PositionData> getPositions() {
		return positions;
	}
}
