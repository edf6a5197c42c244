package com.norvidor.client.arch.quotes;

/**
 * Status of an own quote entry (contribution to an RFQ).
 */
public enum EntryStatus {
	SUBMITTED, ACTIVE, REJECTED;
}
