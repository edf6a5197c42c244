/*
 * Turns a market status event into stored segment state. It reads the segment id, exchange code
 * and status, resolves the Segment for that id and exchange pair, and hands a
 * MarketSegmentStatusData built from the segment and the status to the shared SegmentProcessing
 * instance.
 */
package com.norvidor.client.services.connection.handlers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarketStatusUpdateEventHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(MarketStatusUpdateEventHandler.class);
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		log.info("Processing : "+ev);
		
		// The cast is unchecked; registering this handler for any other event class makes
		// processEvent throw ClassCastException.
		MarketStatusEvent mktStatusEvent = (MarketStatusEvent) ev;
		String segmentId = mktStatusEvent.getSegment();
		MarketStatus status = mktStatusEvent.getStatus();
		String exchange = mktStatusEvent.getExchangeCode();
		
		Segment segment = Segment.getSegment(segmentId, exchange);
		
		//build an object with all market status data
		MarketSegmentStatusData mSegmentStatusData = new MarketSegmentStatusData(segment, status);
		
		//save status data into SegmentProcessing
		SegmentProcessing.instance().updateSegmentStatusData(mSegmentStatusData);	
	}
}
