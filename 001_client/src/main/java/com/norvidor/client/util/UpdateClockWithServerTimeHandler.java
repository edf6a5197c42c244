package com.norvidor.client.util;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ServerTimeEvent;

// Event handler that updates the server clock with the received server time.
public class UpdateClockWithServerTimeHandler extends GenericEventHandler {

	private ServerClock lbl;

	public UpdateClockWithServerTimeHandler(ServerClock lbl) {
		this.lbl = lbl;
	}

	@Override
	public void processEvent(final GenericEvent ev) throws Exception {
		final ServerTimeEvent clockDispEvt = (ServerTimeEvent) ev;
		lbl.updateClock(clockDispEvt.getDatetime());
	}

}
