/*
 * Built with only market and username; the request id and the allocation and give-up flags are
 * filled in afterwards through setters.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class ConfirmationAllocationRequestEvent extends GenericEvent {

	private String requestId;
	/**
	 * Both flags default to false and are independent; nothing stops both being true at once.
	 */
	private boolean isAllocation;
	private boolean isGiveup;

	public ConfirmationAllocationRequestEvent(String market, String username) {
		setSegmentId(market);
		setUsername(username);
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

	public boolean isAllocation() {
		return isAllocation;
	}

	public void setAllocation(boolean isAllocation) {
		this.isAllocation = isAllocation;
	}

	public void setGiveup(boolean isGiveup) {
		this.isGiveup = isGiveup;
	}

	public boolean isGiveup() {
		return isGiveup;
	}
}
