/*
 * Pairs an allocation request with whether it is a plain allocation or a give-up. Both fields are
 * final, and no segment or username is set, so getSegmentId and getUsername return null.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.events.GenericEvent;

public class AllocationRequestEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private final AllocationRequest request;
	private final AllocationType allocationType;

	public AllocationRequestEvent(AllocationRequest request, AllocationType allocType) {
		super();
		this.request = request;
		this.allocationType = allocType;
	}

	public AllocationType getAllocationType() {
		return allocationType;
	}

	public AllocationRequest getRequest() {
		return request;
	}
}
