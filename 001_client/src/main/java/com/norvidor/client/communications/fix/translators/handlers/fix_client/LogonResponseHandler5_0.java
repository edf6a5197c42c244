/*
 * Handles a logon response by recording the server's clock. The header's SendingTime is converted
 * to epoch milliseconds and stored on the order-routing connection manager. The method returns an
 * empty event list in every case, so a logon produces no client events.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.SendingTime;

public class LogonResponseHandler5_0 extends FixTranslatorHandler {

    private static final Log log = LogFactory
            .getLog(LogonResponseHandler5_0.class);

     
    public List<GenericEvent> getClientEvents(Message messageFix) {

        List<GenericEvent> resp = new ArrayList<>();
        // The message is cast to a FIXT 1.1 Logon, so any other message type makes the cast throw
        // ClassCastException.
        quickfix.fixt11.Logon msg = (quickfix.fixt11.Logon)messageFix;
        quickfix.fixt11.Message.Header header = (quickfix.fixt11.Message.Header)msg.getHeader();
        SendingTime time = new SendingTime();
        try {
            //Seteo el tiempo del servidor en el conector
            Date date = header.getField(time).getValue();
            long dateLong = date.getTime();
            getConnMgr().setServerDate(dateLong);
        } catch (FieldNotFound e) {
            // Without SendingTime, the server date is not updated and only an error is logged.
            log.error(e);
        }

        return resp;
    }
    
    
    /**
     * This method is protected so a subclass can supply another connection manager. By default it
     * returns the registry singleton for order routing.
     */
    protected ConnectionManager getConnMgr(){
    	return SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
    }



}
