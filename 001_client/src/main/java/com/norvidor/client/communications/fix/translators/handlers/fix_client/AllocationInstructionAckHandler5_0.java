/*
 * Converts each FIX 5.0 AllocationInstructionAck into exactly one AllocationAckEvent with the
 * allocation ID, a mapped status, a rejection cause, the message text and the transact time. Each
 * field is read in its own try block, so a missing field leaves its default and the event is still
 * built. The defaults are an empty allocation ID, a null status, a null cause, empty text and a
 * null timestamp.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.AllocID;
import quickfix.field.AllocRejCode;
import quickfix.field.AllocStatus;
import quickfix.field.Text;
import quickfix.field.TransactTime;
import quickfix.fix50.AllocationInstructionAck;

public class AllocationInstructionAckHandler5_0 extends FixTranslatorHandler {
	
	private static final Log log = LogFactory.getLog(AllocationInstructionAckHandler5_0.class);

	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();
		AllocationInstructionAck msg = (AllocationInstructionAck) messageFix;
		resp = getAllocationAckResponse(msg, resp);
		return resp;
	}

    /**
     * Appends the single event to the given list and returns that same list.
     */
    private List<GenericEvent> getAllocationAckResponse(AllocationInstructionAck msg, List<GenericEvent> resp) {
        String allocID = "";
		try {
			AllocID allocIDFld = new AllocID();
			msg.get(allocIDFld);
			allocID = allocIDFld.getValue();
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		
		int status = -1;
		int rejectCode = -1;
		AllocationStatus allocStatus = null;
		String cause = null;
		String textStatus = "";
		try {
			AllocStatus allocStatusFld = new AllocStatus();
			msg.get(allocStatusFld);
			status = allocStatusFld.getValue();
			allocStatus = getStatusForStatus(status);
			
			// Only status 1 reads AllocRejCode. Status 2 also maps to REJECTED but leaves the
			// cause null.
			if (status == 1) {
				// If AllocRejCode is missing, the catch below skips the cause, but allocStatus has
				// already been set to REJECTED.
				rejectCode = msg.get(new AllocRejCode()).getValue();
				cause = getCauseForRejectedCode(rejectCode);
			}
		} catch (FieldNotFound e) {
			log.error(e);
		}
		
		try {
			textStatus = msg.get(new Text()).getValue();
        } catch (FieldNotFound e) {
            log.error(e);
        }
		
		
		AllocationAckEvent event = new AllocationAckEvent(
				allocID,
				allocStatus,
				cause,
				"",
				textStatus
				);
		event.setTimestamp(getTransactTime(msg));
		
		resp.add(event);
        return resp;
    }

	/**
	 * The switch has no default case, so codes outside 0 to 5 (for example 7 or -1) keep the
	 * initial ACCEPTED.
	 */
	private AllocationStatus getStatusForStatus(int status) {
		AllocationStatus statusAlloc = AllocationStatus.ACCEPTED;
		switch (status) {
		case 0:
			statusAlloc = AllocationStatus.ACCEPTED;
			break;
		case 1:
			statusAlloc = AllocationStatus.REJECTED;
			break;
		case 2:
		    statusAlloc = AllocationStatus.REJECTED;
            break;
		case 3:
			statusAlloc = AllocationStatus.PENDING;
			break;
		case 4:
			statusAlloc = AllocationStatus.INCOMPLETE;
			break;
		case 5:
			statusAlloc = AllocationStatus.REJECTED_BY_INTERMEDIARY;
			break;
		}
		return statusAlloc;
	}

	/**
	 * Any code outside 0 to 13 falls to the default and gives "UnknownAcct", the same text as code
	 * 0.
	 */
	private String getCauseForRejectedCode(int rejectCode) {
		String causeStr;
		switch (rejectCode) {
		case 0:
			causeStr = "UnknownAcct";
			break;
		case 1:
			causeStr = "IncorrectQty";
			break;
		case 2:
			causeStr = "IncorrectAvgPrc";
			break;
		case 3:
			causeStr = "IncorrectBrkMnc";
			break;
		case 4:
			causeStr = "CommDiff";
			break;
		case 5:
			causeStr = "UnknownOrdID";
			break;
		case 6:
			causeStr = "UnknownListID";
			break;
		case 7:
			causeStr = "Other";
			break;
		case 8:
			causeStr = "incorrectAllocatedQuantity";
			break;
		case 9:
			causeStr = "calculationDifference";
			break;
		case 10:
			causeStr = "unknownOrStaleExecID";
			break;
		case 11:
			causeStr = "mismatchedData";
			break;
		case 12:
			causeStr = "unknownClOrdID";
			break;
		case 13:
			causeStr = "warehouseRequestRejected";
			break;
		default:
			causeStr = "UnknownAcct";
			break;
		}
		return causeStr;
	}
	
    /**
     * Returns null when TransactTime is absent, logging it only at debug level.
     */
    private Date getTransactTime(AllocationInstructionAck msg) {
        Date time = null;
        try {
            TransactTime timeFld = new TransactTime();
            msg.get(timeFld);
            time = timeFld.getValue();
        } catch (FieldNotFound e) {
            if (log.isDebugEnabled())
                log.debug(e);
        }
        
        return time;
    }
}
