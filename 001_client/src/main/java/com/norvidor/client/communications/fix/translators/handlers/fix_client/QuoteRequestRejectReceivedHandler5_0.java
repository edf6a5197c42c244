/*
 * Accepts a FIX 5.0 QuoteRequestReject but produces no events. It casts the message, logs at error
 * level that this type cannot be handled, and returns an empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.events.GenericEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.Message;
import quickfix.fix50.QuoteRequestReject;

public class QuoteRequestRejectReceivedHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(QuoteRequestRejectReceivedHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    // A message of any other type still fails here with ClassCastException, before the log line is
    // written.
    final quickfix.fix50.QuoteRequestReject msg = (quickfix.fix50.QuoteRequestReject)messageFix;
    log.error("Probable programming error : message type "+msg.getClass().getSimpleName()+" cannot be handled");
    return resp;
  }

}
