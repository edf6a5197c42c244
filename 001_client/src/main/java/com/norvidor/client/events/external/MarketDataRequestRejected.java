/*
 * Reports a rejected market data request: request id, text, reason and market as segment id. No
 * username is set, and only the reason can be changed later.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class MarketDataRequestRejected extends GenericEvent {

	private String reqId;
	private String text;
	private String reason;

	public MarketDataRequestRejected(String reqId, String text, String reason, String market) {
		setSegmentId(market);
		this.text = text;
		this.reason = reason;
		this.reqId = reqId;
	}

	public String getReqId() {
		return reqId;
	}

	public String getText() {
		return text;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
