/*
 * Logs block trades in two stages. A BlockTradeEvent is recorded as "A CONFIRMAR" with an
 * operation picked from which side hash holds entries. A BlockTradeConfirmationEvent is recorded
 * as "ANSWERED", but only when it is confirmed and is not a give-up. Account names are resolved
 * through the inherited getAccountName, and records go out through logEventFrom. Events of any
 * other type are ignored, and nothing is caught, so failures reach the caller.
 */
package com.norvidor.client.services.log.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.BlockTradeLogRecord;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Side;

import java.util.Date;

import org.apache.commons.logging.LogFactory;

public class BlockTradeHandler extends OrderHandler {


    public BlockTradeHandler( LogManager manager ) {
        this.lm = manager;
        // Log output is filed under the UpdateOrderLogHandler category, not this class.
        log = LogFactory.getLog( UpdateOrderLogHandler.class );
    }

    /*
     Block trades are logged as pending confirmation; confirmations of
     non give-up trades are logged once confirmed */
    @Override
    public void processEvent( GenericEvent ev ) throws Exception {
        if ( ev instanceof BlockTradeEvent ) {
            BlockTradeEvent bt = ( BlockTradeEvent ) ev;
            String item = bt.getPID();
            Segment segment = AbstractLogRecord.getSegment( item );
            String tradeRptId = bt.getTrdMatchId();
            String orderId = bt.getOrderId();
            String price = Formatter.format( bt.getPrice() );
            String size = Formatter.format( bt.getSize() );
            // Each side's account is read from its hash under the "AccountID" key and resolved to
            // a name.
            String buyers = getAccountName( bt.getBtGroup().getBuySideHash().get( "AccountID" ) );
            String sellers = getAccountName( bt.getBtGroup().getSellSideHash().get( "AccountID" ) );
            String account;
            // If buyers is "A" and sellers is "B", account becomes "(A x B)". With only buyers it
            // is "A". With no buyers it takes sellers as-is, which may be null or empty.
            if ( buyers != null && !buyers.equals( "" ) ) {
                if ( sellers != null && !sellers.equals( "" ) ) {
                    account = "(" + buyers + " x " + sellers + ")";
                } else {
                    account = buyers;
                }
            } else {
                account = sellers;
            }
            // getStamp is unboxed, so a null stamp throws NullPointerException out of
            // processEvent.
            Date time = new Date( bt.getStamp().longValue() );
            AbstractLogRecord logRecord = null;
            if ( bt.isGiveUp() ) {
                LoggedOperation op;
                log.debug( "processEvent() GiveUp" );


                // The buy side wins when both hashes have entries; only when both are empty does
                // the operation fall back to the plain GIVEUP.
                if ( !bt.getBtGroup().getBuySideHash().isEmpty() )
                    op = LoggedOperation.GIVEUP_BUY;
                else if ( !bt.getBtGroup().getSellSideHash().isEmpty() )
                    op = LoggedOperation.GIVEUP_SELL;
                else
                    op = LoggedOperation.GIVEUP;

                // Give-up records carry the order id and leave the trade report id empty.
                logRecord = new BlockTradeLogRecord( time, segment, item,  "A CONFIRMAR", price, size, account, op, orderId, "" );

            } else {

                LoggedOperation op;
                if ( !bt.getBtGroup().getBuySideHash().isEmpty() )
                    op = LoggedOperation.BLOCK_TRADE_BUY;
                else if ( !bt.getBtGroup().getSellSideHash().isEmpty() )
                    op = LoggedOperation.BLOCK_TRADE_SELL;
                else
                    op = LoggedOperation.BLOCK_TRADE;
                log.debug( "processEvent() BlockTrade" );
                // Non give-up records do the opposite: the order id is empty and the trade match
                // id fills the last slot.
                logRecord = new BlockTradeLogRecord( time, segment, item, "A CONFIRMAR" , price, size, account, op, "", tradeRptId );
            }
            logEventFrom( logRecord );

        } else if ( ev instanceof BlockTradeConfirmationEvent ) {
            BlockTradeConfirmationEvent bt = ( BlockTradeConfirmationEvent )ev;
            // Give-up confirmations produce no record here.
            if ( !bt.isGiveup() ) {
                String item = bt.getPID();
                Segment segment = AbstractLogRecord.getSegment( item );
                String tradeRptId = bt.getTrdMatchId();
                LoggedOperation op;
                // The confirmation is stamped with the time of processing, not a time taken from
                // the event.
                Date time = new Date();
                String account = bt.getAccId();
                if ( Side.BUY.equals( bt.getSide() ) )
                    op = LoggedOperation.BLOCK_TRADE_BUY;
                else if ( Side.SELL.equals( bt.getSide() ) )
                    op = LoggedOperation.BLOCK_TRADE_SELL;
                else
                    op = LoggedOperation.BLOCK_TRADE;
                String price = Formatter.format( bt.getPrice() );
                String size = Formatter.format( bt.getSize() );
                // Unconfirmed responses are dropped without any record.
                if ( bt.isConfirmed() ) {
                    AbstractLogRecord logRecord = new BlockTradeLogRecord( time, segment, item, "ANSWERED", price, size, account, op, "", tradeRptId );
                    logEventFrom( logRecord );
                }

            }

        }
    }
}
