/*
 * Logs the server's response to a block trade order, using the order's status name as the record's
 * status. The operation and account text come from which sides have resolved account names. The
 * trade match id is the order id, and it is blanked for rejected orders. RECEIVED responses are
 * kept only when the logged-in user matches the order's originating user. The order's text is
 * attached to the record before it is handed to logEventFrom.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.BlockTradeLogRecord;
import com.norvidor.client.util.DebugTools;

import java.util.Date;

import org.apache.commons.logging.LogFactory;

public class BlockTradeResponseHandler extends OrderHandler {


    public BlockTradeResponseHandler( LogManager manager ) {
        this.lm = manager;
        log = LogFactory.getLog( UpdateOrderLogHandler.class );
    }

    @Override
    public void processEvent( GenericEvent ev ) throws Exception {
        // Both casts are unchecked, so any other event or order type throws ClassCastException to
        // the caller.
        BlockTradeOrder bt = ( ( BlockTradeOrder ) ( ( BTOrderConfirmedResponseEvent ) ev ).getOrder() );
        String item = bt.getProductCode();
        Segment segment = AbstractLogRecord.getSegment( item );
        String orderId = (( BTOrderConfirmedResponseEvent ) ev).getTrdMatchId();
        String tradeId = (( BTOrderConfirmedResponseEvent ) ev).getTradeId();
        String price = bt.getPrice().toString();
        String size = bt.getSize().toString();
        String buyers = getAccountName( bt.getSidesGroup().getBuySideHash().get( "AccountID" ) );
        String sellers = getAccountName( bt.getSidesGroup().getSellSideHash().get( "AccountID" ) );
        LoggedOperation op;
        String account;
        // Here the operation follows resolved account names, not hash emptiness. Names on both
        // sides give BLOCK_TRADE with "(A x B)", only a buyer gives BLOCK_TRADE_BUY, and no buyer
        // gives BLOCK_TRADE_SELL with the seller's name.
        if ( buyers != null && !buyers.equals( "" ) ) {
            if ( sellers != null && !sellers.equals( "" ) ) {
                op = LoggedOperation.BLOCK_TRADE;
                account = "(" + buyers + " x " + sellers + ")";
            } else {
                op = LoggedOperation.BLOCK_TRADE_BUY;
                account = buyers;
            }
        } else {
            op = LoggedOperation.BLOCK_TRADE_SELL;
            account = sellers;
        }
        Date time = new Date( bt.getStamp() );

        Status status = bt.getStatus();
        
        // A missing trade match id only dumps the stack to the log; processing continues with the
        // null id.
        if(orderId == null) DebugTools.stackDump( log );
        
        orderId = (status.toString().equals( "REJECTED" ) ? "" : orderId);
        // RECEIVED acks are only logged when the logged user originated the trade
		if (!status.toString().equals("RECEIVED") ||
			SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser().toString().equals(bt.getOriginatingUser())) {
			// A null trade id is logged as an empty string. The trade id and the trade match id
			// fill the last two slots.
			AbstractLogRecord logRecord = new BlockTradeLogRecord(time, segment, item, status.toString(), price, size, account, op, tradeId == null ? "" : tradeId, orderId);
			((BlockTradeLogRecord) logRecord).setText(bt.getText());
			logEventFrom(logRecord);
		}
    }
}
