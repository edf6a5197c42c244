package com.norvidor.client.arch.quotes;

/**
 * Status of a quote request: generated locally, acknowledged or rejected by the server, then
 * closed as quoted (with a result) or expired.
 */
public enum RequestStatus {
	GENERATED, ACKED, REJECTED, QUOTED, EXPIRED;
}
