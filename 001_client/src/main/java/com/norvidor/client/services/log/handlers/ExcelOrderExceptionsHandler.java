/*
 * Records a rejection for an order that was refused through the Excel interface. processEvent
 * pulls the order and message out of the event's ExcelOrderRejectedException and passes them to
 * logOperation. logOperation derives the displayed price, stop price, iceberg quantity and account
 * description, then builds an OrderRejectedLogRecord. It sets the message, prefixed with the
 * replaced order's server id when an old order is given, before calling logEventFrom. Cast
 * failures inside the try are printed and rethrown wrapped in ApplicationException.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.OrderOperation;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ExcelOrderRejectedException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExcelExceptionEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.misc.OperationMapper;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.OrderRejectedLogRecord;

import java.util.Date;

public class ExcelOrderExceptionsHandler extends OrderHandler {
    /**
     * Prefix for the message when an old order is supplied, e.g. "Reemplaza a IdOrdenServidor: 123
     * | msg" for server order id 123.
     */
    private static final String REPLACE_MSG = "Reemplaza a IdOrdenServidor: ";
    /**
     * Assigns only the inherited lm field.
     */
    public ExcelOrderExceptionsHandler( LogManager manager ) {
        this.lm = manager;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        // This cast is outside the try, so a wrong event type throws ClassCastException unwrapped.
        ExcelExceptionEvent event = (ExcelExceptionEvent) ev;
        try {
            // The try also covers the SimpleOrder and SimplePriceOrder casts inside logOperation,
            // so those failures are wrapped as ApplicationException too.
            ExcelOrderRejectedException exe = (ExcelOrderRejectedException) event.getException();
            TradeOrder to = exe.getOrder();
            logOperation(to,null,exe.getMessage());

        } catch ( ClassCastException e ) {
            e.printStackTrace();
            throw new ApplicationException(e);

        }

    }


    private void logOperation( TradeOrder to, TradeOrder oldOrder, String msg ) throws ApplicationException{
        String accountId = to.getAccountId();
        OrderOperation orderOperation = ( ( SimpleOrder ) to ).getOperationType();
        LoggedOperation loggedOperation = OperationMapper.getLoggedOperation( orderOperation );


        String price;
        // Market and market-to-limit orders show "MKT", stop orders show "STM", and other priced
        // orders show their price, or "" when it is null.
        if ( loggedOperation == LoggedOperation.MARKET_HIT
                || loggedOperation == LoggedOperation.MARKET_TAKE
                || loggedOperation == LoggedOperation.MARKET_TO_LIMIT_HIT
                || loggedOperation == LoggedOperation.MARKET_TO_LIMIT_TAKE ) {
            price = "MKT";
        } else if ( loggedOperation == LoggedOperation.STOP_HIT || loggedOperation == LoggedOperation.STOP_TAKE ) {
            price = "STM";
        } else if ( to instanceof SimplePriceOrder ) {
            SimplePriceOrder spo = ( SimplePriceOrder ) to;
            price = ( ( spo.getPrice() != null ) ? spo.getPrice().toString() : "" );
        } else {
            price = "";
        }
        // This cast is not guarded by the instanceof check above, so a non-SimplePriceOrder throws
        // ClassCastException here.
        String stopPrice = ( ( SimplePriceOrder ) to ).getStopPriceString();

        // The display quantity is shown only for iceberg orders; otherwise the field is empty.
        String iceberg = ( ( ( SimpleOrder ) to ).isIceberg() ? ( ( SimpleOrder ) to ).getDisplayQuantity().toString() : "" );
        String accountDesc = getAccountDescription( accountId );
        String pid = ( ( SimpleOrder ) to ).getProductCode();
        Segment segment = AbstractLogRecord.getSegment( pid );
        boolean wi = to.getWorkingIndicator();

        OrderRejectedLogRecord logRecord = new OrderRejectedLogRecord( new Date( to.getStamp() ), segment, pid, price, stopPrice, ( ( SimpleOrder ) to ).getSize().toString(), loggedOperation, accountDesc, "", "", iceberg, wi, 1 );
        if ( oldOrder != null ){
            logRecord.setMessage( REPLACE_MSG + oldOrder.getServerOrderID() + " | " + msg );
        }else{
            logRecord.setMessage( msg );
        }

        logEventFrom( logRecord );
    }
}
