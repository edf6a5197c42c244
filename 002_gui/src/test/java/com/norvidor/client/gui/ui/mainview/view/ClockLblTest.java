/*
 * Loads the FUT segment of DEMO as Unknown, builds a FIX 5.0 TradingSessionStatus marked open for
 * it, translates it into client events and hands the first to MarketStatusUpdateEventHandler, then
 * checks the segment's status became Open. Then it publishes a server time one hour ahead and
 * polls the clock label until its displacement follows, since the event is handled on another
 * thread.
 */
package com.norvidor.client.gui.ui.mainview.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.TradingSessionStatusHandler5_0;
import com.norvidor.client.events.external.ServerTimeEvent;
import com.norvidor.client.services.connection.handlers.MarketStatusUpdateEventHandler;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import quickfix.field.MarketID;
import quickfix.field.MarketSegmentID;
import quickfix.field.TradSesReqID;
import quickfix.field.TradSesStatus;
import quickfix.field.TradingSessionID;
import quickfix.field.UnsolicitedIndicator;
import quickfix.fix50.TradingSessionStatus;

/**
 * Status shown in the menu bar: the exchange's segment status (35=h) updates the loaded segment
 * kept for the segment labels, and the server's SendingTime realigns the clock label.
 */
class ClockLblTest {

	@Test
	void segmentStatusIsKeptAndClockFollowsServerTime() throws Exception {
		Segment fut = Segment.getSegment("FUT", "DEMO");
		// The segment is loaded first so the status message has an entry to update.
		SegmentProcessing.instance().loadSegmentList(Collections.singletonList(new MarketSegmentStatusData(fut, MarketStatus.Unknown)));
		// Session, segment and market IDs all name the loaded FUT/DEMO segment.
		TradingSessionStatus h = new TradingSessionStatus(new TradingSessionID("FUT"), new TradSesStatus(TradSesStatus.OPEN));
		h.set(new TradSesReqID("FUT"));
		h.set(new UnsolicitedIndicator(true));
		h.set(new MarketSegmentID("FUT"));
		h.set(new MarketID("DEMO"));
		// Only the first client event the translator produces is processed.
		new MarketStatusUpdateEventHandler().processEvent(new TradingSessionStatusHandler5_0().getClientEvents(h).get(0));
		assertEquals(MarketStatus.Open, SegmentProcessing.instance().getMarketSegmentStatusDataFor(fut).getStatus());

		ClockLbl clock = ClockLbl.getInstance();
		// 3600000 ms is one hour.
		long hourAhead = System.currentTimeMillis() + 3600000L;
		InternalEventService.getInstance().publish(new ServerTimeEvent(new Date(hourAhead)));
		// Polls at most 50 times 100 ms, five seconds, and stops once the displacement passes
		// 3500000 ms, about 58 minutes.
		for (int n = 0; n < 50 && clock.getDisplacement() < 3500000L; n++) {
			Thread.sleep(100);
		}
		// Allows one minute of slack for the time spent publishing and waiting.
		assertTrue(Math.abs(clock.getServerTimeMillis() - hourAhead) < 60000L, "displacement " + clock.getDisplacement());
	}
}
