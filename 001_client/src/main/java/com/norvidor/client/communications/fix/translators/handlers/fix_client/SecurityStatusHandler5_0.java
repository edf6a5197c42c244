/*
 * Turns a FIX 5.0 SecurityStatus into exactly one SecurityStatusEvent. getValidResponse builds a
 * placeholder Product on an empty segment, keyed by the Symbol, with halted and on-hold flags
 * derived from SecurityTradingStatus, and uses the message sequence number as the event id.
 * Missing fields are logged and leave defaults, a null symbol and false flags, instead of
 * suppressing the event.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.SecurityStatusEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.SecurityTradingStatus;
import quickfix.field.Symbol;
import quickfix.fix50.SecurityStatus;

public class SecurityStatusHandler5_0 extends FixTranslatorHandler
{

    private static final Log log = LogFactory.getLog(SecurityStatusHandler5_0.class);


    @Override
    public List<GenericEvent> getClientEvents(Message messageFix)
    {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();

        SecurityStatus msg = (SecurityStatus) messageFix;

        // Replaces the list created above; the result always holds one event.
        resp = getValidResponse(msg);

        return resp;
    }


    /**
     * Generates an event with the product's symbol and its halted
     * and on-hold status.
     */
    private List<GenericEvent> getValidResponse(SecurityStatus msg)
    {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        String symbol = getSymbol(msg);
        // The segment is built from empty strings; the product only carries the id and the two
        // status flags.
        Segment dummySegment = Segment.newSegment("", "");
        Product prod = new Product(dummySegment);
        prod.setId(symbol);
        prod.setHalted(isHalted(msg));
        prod.setOnHold(isOnHold(msg));

        SecurityStatusEvent securityStatusEvent = new SecurityStatusEvent(prod);
        // The event id is the MsgSeqNum as text, so sequence number 42 gives "42".
        securityStatusEvent.setEventId(getMsgSeqNum(msg) + "");

        resp.add(securityStatusEvent);
        return resp;
    }


    /**
     * Halted only when SecurityTradingStatus is 2; any other value or a missing field gives false.
     */
    private boolean isHalted(SecurityStatus msg)
    {
        boolean halted = false;
        try {
            SecurityTradingStatus tradingStatus = new SecurityTradingStatus();
            int statusInt = msg.get(tradingStatus).getValue();
            halted = statusInt == 2;
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return halted;
    }


    /**
     * On hold only when SecurityTradingStatus is 5; a single status value cannot match both 2 and
     * 5, so at most one flag is true.
     */
    private boolean isOnHold(SecurityStatus msg)
    {
        boolean halted = false;
        try {
            SecurityTradingStatus tradingStatus = new SecurityTradingStatus();
            int statusInt = msg.get(tradingStatus).getValue();
            halted = statusInt == 5;
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return halted;
    }


    /**
     * Returns the Symbol, or null after logging when it is absent, leaving the product's id null.
     */
    private String getSymbol(SecurityStatus msg)
    {
        String symbolStr = null;
        try {
            final Symbol symbol = new Symbol();
            symbolStr = msg.get(symbol).getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return symbolStr;
    }

}
