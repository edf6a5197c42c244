/*
 * Logs the RefMsgType of a session-level FIX Reject at error level and never produces client
 * events, so the returned list is always empty.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.events.GenericEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.RefMsgType;
import quickfix.fixt11.Reject;

public class RejectMessageHandler5_0 extends FixTranslatorHandler
{

    private static final Log log = LogFactory.getLog(RejectMessageHandler5_0.class);


    @Override
    public List<GenericEvent> getClientEvents(Message messageFix)
    {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        RefMsgType ref = new RefMsgType();
        Reject msg = (Reject) messageFix;
        try {
            // Only the rejected message type is reported; a Reject without RefMsgType is logged as
            // a missing field instead.
            String msgTypeRejected = msg.get(ref).getValue();
            log.error(msgTypeRejected);
        } catch (FieldNotFound e) {
            log.error("FieldNotFound:");
            log.error(e);
        }
        return resp;
    }

}
