package com.norvidor.client.gui.events.internal;

import com.norvidor.client.events.GenericEvent;

/**
 * Asks the Excel configuration view to stop the contribution; the code chooses the message shown
 * (1 duplicated entry, 2 stopped from the menu).
 */
public class DoStopExcelContributionEvent extends GenericEvent {

	private final int msgCode;

	public DoStopExcelContributionEvent(int msgCode) {
		this.msgCode = msgCode;
	}

	public int getMsgCode() {
		return msgCode;
	}
}
