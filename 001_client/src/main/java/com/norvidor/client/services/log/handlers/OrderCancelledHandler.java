/*
 * Builds the log record for a cancelled order by overriding UpdateOrderLogHandler's getLogRecord
 * hook. The record is an OrderOutLogRecord whose size is the unfilled remainder and whose
 * operation is bid-out or offer-out by action name. Price, stop price, iceberg quantity, account
 * description and server order id come from the order; the client order id slot is left empty.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.OrderOutLogRecord;

import java.util.Date;

public class OrderCancelledHandler extends UpdateOrderLogHandler {

    public OrderCancelledHandler( LogManager lm ) {
        super( lm );
    }

    /*
      A cancelled order is logged as bid or offer out with its
      unfilled size */
    @Override
    protected AbstractLogRecord getLogRecord( TradeOrder order, TradeOrder oldOrder ) throws ApplicationException {
        SimpleOrder so = ( SimpleOrder ) order;
        String size = "";
        String price = "";
        String actionType = so.getActionType().getActionName();
        String pCode = order.getProductCode();
        Segment segment = AbstractLogRecord.getSegment( pCode );
        String serverOrderId = order.getServerOrderID();
        price = so.getPriceString();
        String stopPrice = so.getStopPriceString();
        Size sizeCanceled;
        // The logged size is what was never filled, e.g. size 10 with 3 filled logs "7".
        sizeCanceled = so.getSize().subtract( so.getFilledSize() );
        size = sizeCanceled.toString();
        Date time = new Date( order.getStamp() );
        String accountDesc = getAccountDescription( order.getAccountId() );
        LoggedOperation operation;
        // Any action name other than BUY, including an unknown one, is logged as OFFER_OUT.
        if ( actionType.equals( "BUY" ) )
            operation = LoggedOperation.BID_OUT;
        else
            operation = LoggedOperation.OFFER_OUT;
        String iceberg = getDisplayQuantity( so );
        // Unlike OrderAddedHandler, a record is always returned, even for a filled order.
        return new OrderOutLogRecord( time, segment, pCode, price, stopPrice, size, operation, accountDesc, "", serverOrderId, iceberg, order.getWorkingIndicator() );
    }
}
