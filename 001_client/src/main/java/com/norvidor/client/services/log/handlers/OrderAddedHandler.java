/*
 * Builds the log record for an order the server has accepted, for UpdateOrderLogHandler's
 * getLogRecord hook. It casts the order and an optional replaced order to SimpleOrder. It takes
 * price, stop price, size and display quantity from the replaced order when one is given, and
 * resolves the account name through UserAccountsManager. Filled orders yield null. Market and
 * market-to-limit orders map to take or hit records by operation type, and other orders to offer
 * or bid records by action name. Replacements also carry the old server order id.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.OrderOperation;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.misc.OperationMapper;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.BidAcceptedLogRecord;
import com.norvidor.client.services.log.records.HitAcceptedLogRecord;
import com.norvidor.client.services.log.records.OfferAcceptedLogRecord;
import com.norvidor.client.services.log.records.TakeAcceptedLogRecord;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Date;

public class OrderAddedHandler extends UpdateOrderLogHandler {

    public OrderAddedHandler( LogManager lm ) {
        super( lm );
    }

    /*
      An event was received for a new order and it must be identified
      correctly depending on the order class and productCode
      If it is a market order, depending on operation type it must be
      identified as Hit or Take */
    @Override
    protected AbstractLogRecord getLogRecord( TradeOrder order, TradeOrder oldOrder ) throws ApplicationException {
        SimpleOrder so = ( SimpleOrder ) order;
        // Casting null is allowed, so oldSo is null when no replaced order is given.
        SimpleOrder oldSo = (SimpleOrder)oldOrder;
        String size = "";
        String price = "";
        String stopPrice = "";
        String actionType = so.getActionType().getActionName();
        String pCode = order.getProductCode();
        Segment segment = AbstractLogRecord.getSegment( pCode );
        String clOrdId = order.getClientOrderID();
        String serverOrderId = order.getServerOrderID();
        String iceberg;
        // For a replacement the iceberg quantity shown is the old order's, not the new one's.
        if ( oldOrder != null ){
            iceberg = getDisplayQuantity( oldSo );
        }else{
            iceberg = getDisplayQuantity( so );  
        }

        // These values are overwritten below when a replaced order exists.
        price = so.getPriceString();
        stopPrice = so.getStopPriceString();
        size = so.getSize().toString();

        String accountId = order.getAccountId();
        String accountDesc = "";
        try {
            // A lookup ServiceException is wrapped as ApplicationException. A null account would
            // throw NullPointerException on getName.
            UserAccountsManager accountService = ServiceManager.getInstance().getService( UserAccountsManager.class );
            Account account = accountService.getAccountByID( accountId );
            accountDesc = account.getName();
        } catch ( ServiceException e ) {
            throw new ApplicationException( e );
        }
        // The replaced order's price, size and stop price take precedence over the new order's.
        if ( oldSo != null ){
            price = oldSo.getPriceString();
            size = oldSo.getSize().toString();
            stopPrice = oldSo.getStopPriceString();
        }
        Date time = new Date( order.getStamp() );
        OrderOperation orderOperation = null;
        AbstractLogRecord logRecord = null;

        // Filled orders produce no record. The check runs after the account lookup, so a lookup
        // failure still throws for a filled order.
        if ( order.getStatus().isFilled() ) {
            return null;
        } 
        orderOperation = (( SimpleOrder ) order).getOperationType();
        LoggedOperation loggedOperation = OperationMapper.getLoggedOperation( orderOperation );

        boolean wi = order.getWorkingIndicator();
        // Take and hit records get neither stop price nor iceberg quantity; they do carry the
        // client order id, which offer and bid records leave empty.
        if ( (orderOperation == OrderOperation.MARKET_TAKE) || (orderOperation == OrderOperation.MARKET_TO_LIMIT_TAKE )) {
            logRecord = new TakeAcceptedLogRecord( time, segment, pCode, price, size, loggedOperation, accountDesc, clOrdId, serverOrderId, wi );
        } else if ( (orderOperation == OrderOperation.MARKET_HIT) || (orderOperation == OrderOperation.MARKET_TO_LIMIT_HIT )) {
            logRecord = new HitAcceptedLogRecord( time, segment, pCode, price, size, loggedOperation, accountDesc, clOrdId, serverOrderId, wi );

        } else if ( actionType.equals( "SELL" ) ) {
            OfferAcceptedLogRecord oa = new OfferAcceptedLogRecord( time, segment, pCode, price, stopPrice, size, loggedOperation, accountDesc, "", serverOrderId, iceberg, order.getWorkingIndicator() );
            if ( oldOrder != null ) {
                oa.setReplacedServerOrderId( oldOrder.getServerOrderID() );
            }
            logRecord = oa;
        } else if ( actionType.equals( "BUY" ) ) {
            BidAcceptedLogRecord ba = new BidAcceptedLogRecord( time, segment, pCode, price, stopPrice, size, loggedOperation, accountDesc, "", serverOrderId, iceberg, order.getWorkingIndicator() );
            if ( oldOrder != null ) {
                ba.setReplacedServerOrderId( oldOrder.getServerOrderID() );
            }
            logRecord = ba;
        }
        // Null if the order is neither market nor BUY/SELL, just as for a filled order.
        return logRecord;

    }
}
