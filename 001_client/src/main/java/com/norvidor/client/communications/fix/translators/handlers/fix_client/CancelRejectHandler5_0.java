/*
 * Turns a FIX 5.0 OrderCancelReject into one ExceptionEvent. The event wraps an
 * OrderRejectedException built from the order ID, text and cancel reject reason, and carries the
 * account. Each field is read by its own helper, which falls back to null, or to -1 for the
 * reason, when the field is missing, so an event is always returned.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.exceptions.OrderRejectedException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExceptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.CxlRejReason;
import quickfix.field.OrigClOrdID;
import quickfix.field.Text;
import quickfix.fix50.OrderCancelReject;

public class CancelRejectHandler5_0 extends FixTranslatorHandler {
	
	private static final Log log = LogFactory.getLog(CancelRejectHandler5_0.class);

	@Override
	public List<GenericEvent> getClientEvents(Message messageFix) {
		List<GenericEvent> resp = new ArrayList<GenericEvent>();

		OrderCancelReject msg = (OrderCancelReject) messageFix;
		String orderId = getClOrderId(msg);
		String text = getText(msg);
		String accountId = getAccountId(msg);
		OrderRejectedException oe =  new OrderRejectedException(
				orderId, 
				text, 
				getCxlRejReason(msg),				
				1);
		
		resp.add(new ExceptionEvent(oe, accountId));
		return resp;
	}

    /**
     * Returns -1 when CxlRejReason is absent.
     */
    private int getCxlRejReason(OrderCancelReject msg) {
        int reason = -1;
		try {
			CxlRejReason reasonFld = new CxlRejReason();
			reason = msg.get(reasonFld).getValue();
		} catch (FieldNotFound t) {
		    //Default
		    log.debug(t);
		}
        return reason;
    }

    /**
     * Returns null when Account is absent, so the event may carry no account.
     */
    private String getAccountId(OrderCancelReject msg) {
        String accountId = null;
		try {
			Account accountIdFld = new Account();
			accountId = msg.get(accountIdFld).getValue();
		} catch (FieldNotFound t) {
		    //Default
			log.debug(t);
		}
        return accountId;
    }

    /**
     * The text is null when the message has no Text. The value given to the field object is not
     * what this method returns in that case.
     */
    private String getText(OrderCancelReject msg) {
        String text = null;
		Text textFld = new Text(" No se pudo cancelar");
		try {
			text = msg.get(textFld).getValue();
		} catch (FieldNotFound e) {
			log.debug(e);
		}
        return text;
    }

    /**
     * Prefers OrigClOrdID and falls back to ClOrdID; the result is null if both are absent. A
     * missing OrigClOrdID is logged as an error even when ClOrdID is present.
     */
    private String getClOrderId(OrderCancelReject msg) {
        String orderId = null;
		try {
			OrigClOrdID orderIdField = new OrigClOrdID();
			msg.get(orderIdField);
			orderId = orderIdField.getValue();
		} catch (FieldNotFound e) {
			log.error(e);
		}
		if (orderId == null) {
			try {
				ClOrdID orderIdField = new ClOrdID();
				msg.get(orderIdField);
				orderId = orderIdField.getValue();
			} catch (FieldNotFound e) {
				log.error(e);
			}
		}
        return orderId;
    }
}
