/*
 * Derives the display state of a received request from its request status, own entry status and
 * result status. get logs each result at info level, and logs a stack dump first when no state
 * matches, in which case it returns null.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.util.DebugTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum ReceivedFlowStatus {
	QUOTING_OPEN_NO_ENTRY, QUOTING_OPEN_REJECTED_ENTRY, QUOTING_OPEN_VALID_ENTRY, 
	QUOTING_CLOSED_NO_ENTRY, QUOTING_CLOSED_REJECTED_ENTRY, QUOTING_CLOSED_VALID_ENTRY,
	QUOTING_CLOSED_EXPIRED_RESULT, QUOTING_CLOSED_DECLINED_RESULT, QUOTING_CLOSED_ACCEPTED_RESULT;

	private final static Log log = LogFactory.getLog(ReceivedFlowStatus.class);
	
	public static ReceivedFlowStatus get(QuoteRequest request) {
		ReceivedFlowStatus res = null;
		if(request.getStatus() == RequestStatus.ACKED) {
			if(request.hasQuoteEntry()) {
				EntryStatus es = request.getMyQuoteEntry().getStatus();
				// Any status other than ACTIVE, including SUBMITTED, maps to the rejected-entry
				// state.
				res = es == EntryStatus.ACTIVE ?  QUOTING_OPEN_VALID_ENTRY : QUOTING_OPEN_REJECTED_ENTRY;
			} else {
				 res = QUOTING_OPEN_NO_ENTRY;
			}
		} else if (request.getStatus() == RequestStatus.EXPIRED) {
			// Expiry keeps only the difference between a rejected entry and everything else.
			res = request.hasRejectedQuoteEntry() ? QUOTING_CLOSED_REJECTED_ENTRY : QUOTING_CLOSED_NO_ENTRY;
		} else if (request.getStatus() == RequestStatus.QUOTED) {
			// Order matters: a missing or rejected entry wins over any result status. ACTIVE
			// result status maps to a valid entry only with an ACTIVE entry; otherwise the later
			// result checks decide, and none may match.
			if(!request.hasQuoteEntry()) {
				res = QUOTING_CLOSED_NO_ENTRY;
			} else if(request.hasRejectedQuoteEntry()) {
				res = QUOTING_CLOSED_REJECTED_ENTRY;
			} else if(ResultStatus.ACTIVE == request.getResultStatus() && request.hasActiveQuoteEntry()) {
				res = QUOTING_CLOSED_VALID_ENTRY;
			} else if(ResultStatus.ACTIONED == request.getResultStatus()) {
				res = QUOTING_CLOSED_ACCEPTED_RESULT;
			} else if(ResultStatus.PASSED == request.getResultStatus()) {
				res = QUOTING_CLOSED_DECLINED_RESULT;
			} else if(ResultStatus.EXPIRED == request.getResultStatus()) {
				res = QUOTING_CLOSED_EXPIRED_RESULT;
			} 
			
		}
		// Reached, for example, for GENERATED or REJECTED requests, or QUOTED with a null result
		// status.
		if(res == null) {
			DebugTools.stackDump(log , "No ReceivedFlowStatus for current state: " + request);
		}
		
		log.info("ReceivedFlowStatus : " + res);
		return res;
	}
	
}
