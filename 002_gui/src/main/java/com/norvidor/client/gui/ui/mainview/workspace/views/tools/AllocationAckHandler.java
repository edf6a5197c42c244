/*
 * Filters allocation acknowledgements for one allocation dialog and forwards the matching ones to
 * its view. The model registers this handler for AllocationAckEvent. For each ack, the handler
 * asks the allocations service which request type was recorded for the ack's allocation ID. It
 * acts only when that type agrees with the model's allocation or give-up mode, so an allocation
 * dialog ignores give-up acks and the reverse.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.internal.AllocationAckEvent;

public class AllocationAckHandler extends GenericEventHandler {

	private AllocationOperationsModel model;

	AllocationAckHandler(AllocationOperationsModel model) {
		this.model = model;
	}

	public void processEvent(GenericEvent ev) throws Exception {
		final AllocationAckEvent event = (AllocationAckEvent) ev;
		if (sameTypes(event)) {
			// update the allocation acks model then apply the filter
			model.getView().addAllocAck(event);
			// The filter is reapplied after the ack is added, so the bottom table also shows the
			// new row for the selected account and segment.
			model.getView().applyFilterInBottomTableForSelectedAccountAndSegment();
		}
	}

	private boolean isAlloc(AllocationAckEvent event) {
		// The type comes from the registrations that AllocationOperationsModel.allocate makes
		// before sending, so an ID that was never registered cannot match Allocation.
		return AllocationType.Allocation == model.getAllocService().getRequestTypeForAllocReqId(event.getAllocID());
	}

	private boolean sameTypes(AllocationAckEvent event) {
		return model.isAllocation() == isAlloc(event);
	}
}
