/*
 * Turns a FIX 5.0 Confirmation_Ack into allocation acknowledgement events. getClientEvents casts
 * the message and hands an empty list to getConfirmationResponse, which reads the confirmation id
 * and affirm status and appends at most one AllocationAckEvent. getTransactTime supplies that
 * event's timestamp. Missing fields are logged rather than thrown, so the caller may get an empty
 * list.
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
import quickfix.field.AffirmStatus;
import quickfix.field.ConfirmID;
import quickfix.field.TransactTime;
import quickfix.fix50.Confirmation_Ack;

public class ConfirmationAckHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(ConfirmationAckHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    Confirmation_Ack msg = (Confirmation_Ack) messageFix;
    resp = getConfirmationResponse(msg, resp);
    return resp;
  }

  private List<GenericEvent> getConfirmationResponse(Confirmation_Ack msg, List<GenericEvent> resp) {
    // Defaults to an empty string, so an ack without ConfirmID still yields an event, with id "".
    String confirmID = "";
    try {
      ConfirmID confirmIDFld = new ConfirmID();
      msg.get(confirmIDFld);
      confirmID = confirmIDFld.getValue();
    } catch (FieldNotFound e) {
      log.error(e);
    }
    try {
      AffirmStatus statusFld = new AffirmStatus();
      msg.get(statusFld);
      int status = statusFld.getValue();
      // Status 3 maps to ACCEPTED and 2 to REJECTED; any other value, or a missing status, adds
      // nothing and the list comes back empty.
      if (status == 3) {
        AllocationAckEvent event = new AllocationAckEvent("", AllocationStatus.ACCEPTED, "", confirmID);
        event.setTimestamp(getTransactTime(msg));
        resp.add(event);
      } else if (status == 2) {
        AllocationAckEvent event = new AllocationAckEvent("", AllocationStatus.REJECTED, "", confirmID);
        event.setTimestamp(getTransactTime(msg));
        resp.add(event);
      }
    } catch (FieldNotFound e) {
      log.error(e);
    }
    return resp;
  }

  private Date getTransactTime(Confirmation_Ack msg) {
    // Null when TransactTime is absent; that case is logged only at debug level, so the event then
    // carries a null timestamp.
    Date time = null;
    try {
      TransactTime timeFld = new TransactTime();
      msg.get(timeFld);
      time = timeFld.getValue();
    } catch (FieldNotFound e) {
      log.debug(e);
    }
    return time;
  }
}
