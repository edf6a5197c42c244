/*
 * Derives the display state of a sent request from its request status, its result status and, once
 * actioned, the answered accept. get returns early for each known combination. Otherwise it logs a
 * stack dump and returns null, which happens, for example, for QUOTED with a null result status.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.util.DebugTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum SentFlowStatus {
	REQUEST_GENERATED, REQUEST_REJECTED, QUOTING_OPEN, QUOTING_CLOSED_NO_RESULT, QUOTING_CLOSED_ACTIVE_RESULT,
	QUOTING_CLOSED_DECLINED_RESULT, QUOTING_CLOSED_EXPIRED_RESULT, QUOTING_CLOSED_ACCEPTED_RESULT, 
	QUOTING_CLOSED_REJECTED_TRADE, QUOTING_CLOSED_ACCEPTED_TRADE;


	private final static Log log = LogFactory.getLog(SentFlowStatus.class);

	public static SentFlowStatus get(QuoteRequest request) {
		if (request.getStatus() == RequestStatus.GENERATED) {
			return REQUEST_GENERATED;
		} else if (request.getStatus() == RequestStatus.REJECTED) {
			return REQUEST_REJECTED;
		} else if (request.getStatus() == RequestStatus.ACKED) {
			return QUOTING_OPEN;
		} else if (request.getStatus() == RequestStatus.EXPIRED) {
			return QUOTING_CLOSED_NO_RESULT;
		} else if (request.getStatus() == RequestStatus.QUOTED) {
			if (ResultStatus.ACTIVE == request.getResultStatus()) {
				return QUOTING_CLOSED_ACTIVE_RESULT;
			} else if (ResultStatus.ACTIONED == request.getResultStatus()) { 
				// Uses the own accept if present, otherwise the other side's. An accept still
				// SUBMITTED, or no accept at all, falls through to the accepted-result state.
				QuoteAccept quoteAccept = request.getQuoteAccept();
				if(quoteAccept != null) {
					if(quoteAccept.getStatus() == QuotedOrderStatus.ACCEPTED) {
						return QUOTING_CLOSED_ACCEPTED_TRADE;
					} else if(quoteAccept.getStatus() == QuotedOrderStatus.REJECTED) {
						return QUOTING_CLOSED_REJECTED_TRADE;
					} 
				} 
				// no accept, or accept not yet answered
				return QUOTING_CLOSED_ACCEPTED_RESULT;
				
			} else if (ResultStatus.PASSED == request.getResultStatus()) { 
				return QUOTING_CLOSED_DECLINED_RESULT;
			} else if (ResultStatus.EXPIRED == request.getResultStatus()) { 
				return QUOTING_CLOSED_EXPIRED_RESULT;
			}
		}

		// Only reached when no branch above returned.
		DebugTools.stackDump(log, "No ReceivedFlowStatus for current state: " + request);

		return null;
	}

}
