/*
 * Pairs a market segment with its market status; both fields are final and set only in the
 * constructor, neither is null-checked, and toString prints both values.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;

public class MarketSegmentStatusData {
	
	private final Segment segment;
	private final MarketStatus status;
	
	public MarketSegmentStatusData(Segment segment, MarketStatus status) {
		super();
		this.segment = segment;
		this.status = status;
	}
	public Segment getSegment() {
		return segment;
	}
	public MarketStatus getStatus() {
		return status;
	}
		@Override
	public String toString() {
		return "MarketSegmentStatusData [segment=" + segment + ", status="
				+ status + "]";
	}
}
