/*
 * Translates a FIX 5.0 trading session status message into one client event. If MarketSegmentID is
 * present and not "[N/A]", the message becomes a market status update. That update is built from
 * the request ID, market ID, session status code, unsolicited indicator and an optional EXTERNAL
 * text marker. Otherwise the message becomes a trading session phase update built from
 * TradingSessionID and TradingSessionSubID. The field getters throw FieldNotFound, which each
 * process method catches, logs and turns into a null event.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.TradingSessionPhaseEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MarketID;
import quickfix.field.MarketSegmentID;
import quickfix.field.Text;
import quickfix.field.TradSesReqID;
import quickfix.field.TradSesStatus;
import quickfix.field.TradingSessionID;
import quickfix.field.TradingSessionSubID;
import quickfix.field.UnsolicitedIndicator;

public class TradingSessionStatusHandler5_0 extends FixTranslatorHandler {
    
    private static final Log log = LogFactory.getLog(TradingSessionStatusHandler5_0.class);
    
    private String getRequestID(Message messageFix) throws FieldNotFound {
        TradSesReqID tradSesReqID = new TradSesReqID();
        messageFix.getField(tradSesReqID);
        return tradSesReqID.getObject();
    }

    private String getTradingSessionId(Message messageFix) throws FieldNotFound {
        TradingSessionID tradingSessionID = new TradingSessionID();
        messageFix.getField(tradingSessionID);
        return tradingSessionID.getValue();
    }
    
    private String getExchangeCode(Message messageFix) throws FieldNotFound {
        MarketID marketID = new MarketID();
        messageFix.getField(marketID);
        return marketID.getValue();
    }
    
    private MarketStatus getMarketStatus(Message messageFix) throws FieldNotFound {
        TradSesStatus field = new TradSesStatus();
        messageFix.getField(field);
        int status = field.getValue();
        return MarketStatus.getStatusByCode(status);
    }

    /**
     * Inverts UnsolicitedIndicator, so a message flagged unsolicited yields false. A missing
     * indicator throws, which makes the whole market status event null.
     */
    private boolean getSolicited(Message messageFix) throws FieldNotFound {
        UnsolicitedIndicator unsolicitedIndicator = new UnsolicitedIndicator();
        messageFix.getField(unsolicitedIndicator);
        return !unsolicitedIndicator.getValue();
    }

    public static final String EXTERNAL = "EXTERNAL";

    /**
     * Only the exact, case-sensitive Text value "EXTERNAL" counts. A missing Text field yields
     * false instead of throwing, so this field alone never causes a null event.
     */
    private boolean getExternal(Message messageFix) throws FieldNotFound {
        try {
            Text text = new Text();
            messageFix.getField(text);
            return EXTERNAL.equals(text.getValue());

        } catch (FieldNotFound e) {
            return false;       //The external tag is not invoked always
        }
    }
    
    private TradingSessionPhase getTradingSessionPhase(Message messageFix) throws FieldNotFound {
        TradingSessionSubID phaseField = new TradingSessionSubID();
        messageFix.getField(phaseField);
        return TradingSessionPhase.getPhase(phaseField.getValue());
    }

    
    /**
     * If any required field is missing (request ID, MarketID, TradSesStatus or
     * UnsolicitedIndicator), this logs the error and returns null.
     */
    private MarketStatusEvent processMarketStatusUpdate(Message messageFix, String segmentName) {
        try {
            String id = getRequestID(messageFix);
            String exchangeCode = getExchangeCode(messageFix);
            MarketStatus marketStatus = getMarketStatus(messageFix);
            boolean solicited = getSolicited(messageFix);
            boolean external = getExternal(messageFix);
            
            return new MarketStatusEvent(id, exchangeCode, segmentName, marketStatus, external, solicited);
        } catch (FieldNotFound e) {
            log.error("", e);
            return null;
        }
    }
    
    /**
     * Needs both TradingSessionID and TradingSessionSubID; if either is missing, this logs the
     * error and returns null.
     */
    private TradingSessionPhaseEvent processTradingSessionPhaseUpdate(Message messageFix) {
        try {
            String tradingSessionId = getTradingSessionId(messageFix);
            TradingSessionPhase phase = getTradingSessionPhase(messageFix);
            return new TradingSessionPhaseEvent(tradingSessionId, phase);
        } catch (FieldNotFound e) {
            log.error("", e);
            return null;
        }
    }
    
    @Override
    public List<GenericEvent> getClientEvents(Message messageFix) {

        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        
        MarketSegmentID marketSegmentID = new MarketSegmentID();
        String segmentName = null;
        // A missing segment leaves segmentName null, which routes the message to the phase branch.
        try { segmentName = messageFix.getField(marketSegmentID).getValue(); } catch (FieldNotFound ignore) { }

        GenericEvent event;
        if ((segmentName != null) && (!"[N/A]".equals(segmentName))) {
            event = processMarketStatusUpdate(messageFix, segmentName);
        } else {
            event = processTradingSessionPhaseUpdate(messageFix);
        }
        
        // The event is added even when processing returned null, so the list always has exactly
        // one element, possibly null.
        resp.add(event);        
        
        return resp;
    }
}
