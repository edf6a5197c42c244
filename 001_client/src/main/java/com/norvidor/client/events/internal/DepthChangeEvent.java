/*
 * Wraps one DepthChangeUnit with the request id it answers, and caches the unit's product code as
 * pid.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.helpers.MDRequestIdType;
import com.norvidor.client.util.DepthChangeUnit;

public class DepthChangeEvent extends GenericEvent {

    private static final long serialVersionUID = -4150761928574162902L;
	private final DepthChangeUnit depthChangeUnit;
	private final String pid;
	private final String reqId;

	public DepthChangeEvent(DepthChangeUnit depthChangeUnit, String reqId) {
		this.depthChangeUnit = depthChangeUnit;
		// Reads the code at construction, so depthChangeUnit must not be null or this throws.
		this.pid = depthChangeUnit.getPCode();
		this.reqId=reqId;
	}
	
	public String getPid() {
		return pid;
	}
	
	public DepthChangeUnit getDepthChangeUnit(){
		return depthChangeUnit;
	}

	public String getReqId() {
		return reqId;
	}
	
	public boolean isAggregated() {
		// True when the request id begins with the AGGREGATED_DEPTH text. reqId must be non-null
		// for this call.
		return reqId.startsWith(MDRequestIdType.AGGREGATED_DEPTH.toString());
	}
}
