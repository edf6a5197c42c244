/*
 * Base for handlers that turn one incoming FIX message into client events. Each subclass
 * implements getClientEvents, and two shared helpers look up a product by id and read the header
 * sequence number.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventHandler;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.List;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgSeqNum;

public abstract class FixTranslatorHandler extends EventHandler {


    protected FixTranslatorHandler() {}
      

    public abstract List<GenericEvent> getClientEvents(Message messageFix);

    /**
     * A failed lookup yields null instead of an exception, so callers must check for null.
     */
    protected IProduct getProduct(String pid) {
        try {
            return  CoreServiceUtils.getProductById(pid);
        } catch (ApplicationException e) {
            return null;
        }
    }

    public int getMsgSeqNum(Message message) {
        // The result is -1 when the header has no MsgSeqNum. FIX sequence numbers start at 1, so
        // -1 cannot be confused with a real one.
        int result = -1;
        try {
            result = message.getHeader().getField(new MsgSeqNum()).getValue();
        } catch (FieldNotFound e) {
        }
        return result;
    }

}
