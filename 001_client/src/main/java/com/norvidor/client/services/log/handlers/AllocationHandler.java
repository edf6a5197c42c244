/*
 * Turns allocation acknowledgements into AllocationLogRecord entries and passes them to the
 * inherited logEventFrom. processEvent skips pending and rejected statuses and formats price and
 * size. It maps trade type and side to a LoggedOperation through getLoggedOperationType, then
 * builds the record with empty strings in its unused slots. Failures during that work are caught
 * and written to the log at info level instead of reaching the caller.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.AllocationLogRecord;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.Formatter;

import java.util.Date;

import org.apache.commons.logging.LogFactory;

public class AllocationHandler extends OrderHandler {

    /**
     * Assigns the inherited lm and log fields; log is used by the catch block and by
     * getLoggedOperationType.
     */
    public AllocationHandler( LogManager manager ) {
        this.lm = manager;
        log = LogFactory.getLog(AllocationHandler.class);
    }

    /*
     Pending and rejected allocations are not logged */
    @Override
    public void processEvent( GenericEvent ev ) throws Exception {
        // The cast sits outside the try, so an event of another type throws ClassCastException to
        // the caller instead of being logged.
        AllocationAckEvent allocation = ( AllocationAckEvent ) ev;
        try {
            AllocationStatus allocStatus = allocation.getAllocStatus();
            // A null status throws NullPointerException here, which the catch below logs; an
            // allocation then produces no record.
            if ( allocStatus.equals(AllocationStatus.PENDING)){
                return;
            } else if ( allocStatus.equals(AllocationStatus.REJECTED)) {
                return;
            }
            String item = allocation.getSymbol();
            String price = Formatter.format( allocation.getPrice() );
            String size = Formatter.format( allocation.getSize());
            String account = allocation.getAccount();
            Date time = allocation.getTimestamp();
            TradeType type = allocation.getTrdType();
            LoggedOperation operation = getLoggedOperationType( type, allocation.getSide() );
            Segment segment = AbstractLogRecord.getSegment( item);
            // The status name fills the fourth slot and the order id the second-to-last; the two
            // empty strings are the slot after price and the final slot.
            AbstractLogRecord logRecord = new AllocationLogRecord( time, segment, item, allocStatus.getName(), price, "", size,  account, operation , allocation.getOrderId(), "" );
            logEventFrom( logRecord );

        } catch ( Exception e ) {
            // Logged with an empty message, so only the stack trace identifies the failure.
            log.info("", e );
        }
    }


    /**
     * Compares the side's action name with BUY and SELL for GIVEUP and ALLOCATION trades; for
     * example ALLOCATION with a SELL side gives ALLOCATION_SELL, and any other name gives plain
     * ALLOCATION. Every other trade type stays UNRECOGNIZED. A null side throws
     * NullPointerException, which processEvent catches.
     */
    private LoggedOperation getLoggedOperationType(TradeType type, ActionType side) {
        LoggedOperation op = LoggedOperation.UNRECOGNIZED;
            if (type == TradeType.GIVEUP) {
                if("BUY".equals(side.getActionName())) {
                    op = LoggedOperation.GIVEUP_BUY;
                } else if ("SELL".equals(side.getActionName())) {
                    op = LoggedOperation.GIVEUP_SELL;
                } else {
                    op = LoggedOperation.GIVEUP;
                }
            } else if( type == TradeType.ALLOCATION ) {
		if ("BUY".equals(side.getActionName())) {
		    op = LoggedOperation.ALLOCATION_BUY;
		} else if ("SELL".equals(side.getActionName())) {
		    op = LoggedOperation.ALLOCATION_SELL;
		} else {
		    op = LoggedOperation.ALLOCATION;
		}
            } else {
                // Writes the current call stack to the log so an unexpected trade type can be
                // traced, then falls through to return UNRECOGNIZED.
                DebugTools.stackDumpInfo( log );
            }
        return op;
    }
}
