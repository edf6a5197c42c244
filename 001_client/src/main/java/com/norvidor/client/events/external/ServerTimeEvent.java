package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

import java.util.Date;

/**
 * Carries the server time taken from an incoming message's SendingTime, used to align the clock.
 */
public class ServerTimeEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private Date datetime;

	public ServerTimeEvent(Date datetime) {
		this.datetime = datetime;
	}

	public Date getDatetime() {
		return datetime;
	}
}
