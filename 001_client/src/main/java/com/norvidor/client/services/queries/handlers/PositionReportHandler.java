/*
 * Turns a position report response into an internal on-demand position event: processEvent takes
 * the response's account id and position list and publishes both through the shared internal event
 * service.
 */
package com.norvidor.client.services.queries.handlers;

import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportOnDemandInternalEvent;
import com.norvidor.client.events.internal.PositionReportResponseEvent;

import java.util.List;

public class PositionReportHandler extends GenericEventHandler {
	
	private InternalEventService intEvtSrv = InternalEventService.getInstance();
	
	@Override
	public void processEvent(GenericEvent event) throws Exception {

		// Any other event type fails this cast with ClassCastException, so this handler belongs
		// only on PositionReportResponseEvent.
		PositionReportResponseEvent evt = (PositionReportResponseEvent)event;
		List<PositionData> positions = evt.getPositions();
		String accId = evt.getAccountId();
		
		//Publish internal event
		intEvtSrv.publish(new PositionReportOnDemandInternalEvent(accId, positions));

	}
}
