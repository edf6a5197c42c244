/*
 * Turns a FIX 5.0 trade capture report acknowledgement into client events. A cancel
 * acknowledgement with report type 3 becomes a single error event. That event carries the message
 * text under a localized title. Any other acknowledgement is read field by field: the trade report
 * ID selects the locally stored trade order, the exec type sets its new status, and the match ID,
 * text and transaction time are copied onto that order. The order is then announced through an
 * order-update event and a confirmation-response event. A missing field is logged and replaced by
 * a default; it does not abort the translation.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.OrderUpdateEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.ErrorEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.ServerClock;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.ExecType;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportTransType;
import quickfix.field.TradeReportType;
import quickfix.field.TransactTime;
import quickfix.field.TrdMatchID;
import quickfix.fix50.TradeCaptureReportAck;

public class TradeCaptureReportAckHandler5_0 extends FixTranslatorHandler {
	
    private static final Log log = LogFactory.getLog(TradeCaptureReportAckHandler5_0.class);
    
   
    /**
     * Returns the raw TradeReportTransType value, or -1 when the field is absent, so callers can
     * compare it without handling FieldNotFound.
     */
    private int getTradeReportTransType(TradeCaptureReportAck message) {
        try {
            TradeReportTransType transType = new TradeReportTransType();
            return message.get(transType).getValue();
        } catch (FieldNotFound e) {
            return -1;
        }
    }

    /**
     * Same pattern as above for TradeReportType; -1 means the field was absent.
     */
    private int getTradeReportType(TradeCaptureReportAck msg) {
        try {
            TradeReportType transType = new TradeReportType();
            return msg.get(transType).getValue();
        } catch (FieldNotFound e) {
            return -1;
        }
    }

    /**
     * Both conditions must hold. A cancel trans type with any other report type, or a missing
     * field (-1), falls through to the normal order-update path.
     */
    private boolean isTradeCancelReject(TradeCaptureReportAck msg) {
        return (getTradeReportTransType(msg) == TradeReportTransType.CANCEL)
                && (getTradeReportType(msg) == 3);
    }

    /**
     * Yields an empty string rather than null when Text is missing, so the error event always gets
     * a non-null text.
     */
    private String getText(TradeCaptureReportAck msg) {
        String text = "";
        try {
            Text textFix = new Text();
            msg.get(textFix);
            text = textFix.getValue();
        } catch (FieldNotFound e) {
        	log.error(e);
        }
        return text;
    }    

    
    @Override
    public List<GenericEvent> getClientEvents(Message messageFix) {

        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        TradeCaptureReportAck msg = (TradeCaptureReportAck) messageFix;

        // Early return: a cancel reject touches no stored order and yields exactly one ErrorEvent.
        if (isTradeCancelReject(msg)) {
            ErrorEvent errorEvent = new ErrorEvent();
            errorEvent.setText(getText(msg));
            errorEvent.setTitle(Lang.instance().getLocalString(I18N.TradeCancelDialog_title));            
            resp.add(errorEvent);
            return resp;
        }

        //id
        String rtId = null;
        try {
            TradeReportID trdRptID = new TradeReportID();
            msg.get(trdRptID);
            rtId = trdRptID.getValue();
        } catch (FieldNotFound e) {
        	log.error(e);
        }

        //status
        Status status = null;
        // Maps ExecType to an order status: NEW to Received, REJECTED to Rejected with an empty
        // reason, TRADE to Confirmed, CANCELED to Out. Any other value, or a missing field, leaves
        // status null, and that null is still set on the order below.
        try {
            ExecType execType = new ExecType();
            msg.get(execType);
            if (execType.getValue() == ExecType.NEW) {
                status = Received.getInstance();
            } else if (execType.getValue() == ExecType.REJECTED) {
                status = new Rejected("");
            } else if (execType.getValue() == ExecType.TRADE) {
                status = Confirmed.getInstance();
            } else if (execType.getValue() == ExecType.CANCELED) {
                status = Out.getInstance();
            }
        } catch (FieldNotFound e) {
        	log.error(e);
        }
    	
        //prodID
        try {
            // The symbol is read but not kept; a missing one only produces a log entry.
            Symbol prodId = new Symbol();
            msg.get(prodId);
        } catch (FieldNotFound e) {
        	log.error(e);
        }
    	
        //text
        String text = "";
        try {
            Text textFix = new Text();
            msg.get(textFix);
            text = textFix.getValue();
        } catch (FieldNotFound e) {
        	log.error(e);
        }
    	
        //serverOrderID
        String serverOrderID = "";
        // Rejected acknowledgements skip TrdMatchID, so their server order ID stays the empty
        // string.
        if (!(status instanceof Rejected)) {
	    	try {
	            TrdMatchID serverID = new TrdMatchID();
	            msg.get(serverID);
	            serverOrderID = serverID.getValue();
	        } catch (FieldNotFound e) {
	        	log.error(e);
	        }
        }

        //stamp
        Long stamp = Long.valueOf(0);
        // When TransactTime is absent, the initial 0 is replaced by the milliseconds of
        // ServerClock's current date at translation time.
        try {
        TransactTime transactTime= new TransactTime();
        msg.get(transactTime);
        stamp = transactTime.getValue().getTime();        	
        } catch (FieldNotFound e) {
            stamp = ServerClock.getInstance().getDate().getTime();
            log.error(e);
        }
                
        //update the local order.
        TradeOrder order = null;
        // The trade report ID is used as the client order ID for the lookup. If the lookup throws
        // NoSuchOrderException, only a debug entry is logged and the returned list stays empty.
        try {
            order = getStoredTradeOrder(rtId);
            order.setStatus(status);
            order.setServerOrderID(serverOrderID);
            order.setText(text);
            order.setStamp(stamp);
            resp.add(new OrderUpdateEvent(order));
            // The same serverOrderID is passed for all three ID arguments of the confirmation
            // event.
            resp.add(new BTOrderConfirmedResponseEvent(order, serverOrderID, serverOrderID, serverOrderID, true, null, null));
        } catch (NoSuchOrderException e) {
            log.debug(e);
        }
        return resp;
    }    
    

    
    /**
     * Resolves the order through the OrderManager service. A ServiceException from either the
     * service lookup or the order query is converted to NoSuchOrderException for the caller. The
     * method is synchronized on this handler instance.
     */
    protected synchronized TradeOrder getStoredTradeOrder(String orderId) throws NoSuchOrderException{
        TradeOrder order = null;
        try {
            OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
            order = oService.getOrderByClOrdId(orderId);
            return order;
        } catch (ServiceException e) {
            throw new NoSuchOrderException(orderId);
        }
    }
    
}
