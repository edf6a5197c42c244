/*
 * Converts a FIX 5.0 BusinessMessageReject into a single BusinessReject event.
 * BusinessRejectReason and RefMsgType are required, and if either is missing an error is logged
 * and an empty list is returned. Text, RefSeqNum and BusinessRejectRefID are optional and are
 * simply left unset when absent.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.RejectReason;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BusinessReject;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.fix50.BusinessMessageReject;

public class BusinessMessageRejectHandler5_0 extends FixTranslatorHandler {
    
    private static final Log log = LogFactory.getLog(BusinessMessageRejectHandler5_0.class);

	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {		
		
		BusinessMessageReject bmr = (BusinessMessageReject) messageFix;
		
		BusinessReject result = new BusinessReject();
		
		try {
            // Maps the numeric reject reason through RejectReason.getFromInteger.
            result.setReason(RejectReason.getFromInteger(bmr.getBusinessRejectReason().getValue()));
        } catch (FieldNotFound e) {
            log.error("BusinessRejectReason is mandatory on a BusinessMessageReject");
            // Collections.emptyList is immutable, so callers must not add to the returned list.
            return Collections.emptyList();
        }
		
		setText(bmr, result);
		
		try {
		    result.setMessageType(bmr.getRefMsgType().getValue());
		} catch (FieldNotFound e) {
		    log.error("RefMsgType is mandatory on a BusinessMessageReject");
            return Collections.emptyList();
		}
		
		setRefSeqNum(bmr, result);
		
		setBusinessRejectRefID(bmr, result);
		
		// The singleton list is immutable as well, unlike the ArrayList returned by the other
		// handlers.
		return Collections.<GenericEvent>singletonList(result);
	}

    private void setBusinessRejectRefID(
            BusinessMessageReject bmr, BusinessReject result) {
        try {
		    result.setFieldReject(bmr.getBusinessRejectRefID().getValue());
		} catch (FieldNotFound e) {
		    //Default
		}
    }

    private void setRefSeqNum(BusinessMessageReject bmr, BusinessReject result) {
        try {
		    result.setMessageSeqNumber(bmr.getRefSeqNum().getValue());
		} catch (FieldNotFound e) {
		    //Default
		}
    }

    private void setText(BusinessMessageReject bmr, BusinessReject result) {
        try {
		    result.setText(bmr.getText().getValue());
		} catch (FieldNotFound e) {
		    //Default
		}
    }
}
