/*
 * Turns a block trade confirmation event into exactly one outgoing FIX 5.0 message. A give-up
 * event gets a Confirmation_Ack keyed by the trade report ID. Any other event gets a
 * TradeCaptureReportAck with one side group. The confirmed flag picks the affirm status or the
 * report type. Trade date and transact time are both read from the clock when the message is
 * built, not taken from the event.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.util.Side;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import quickfix.field.Account;
import quickfix.field.AffirmStatus;
import quickfix.field.ConfirmID;
import quickfix.field.ExecType;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportRefID;
import quickfix.field.TradeReportType;
import quickfix.field.TransactTime;
import quickfix.field.TrdMatchID;
import quickfix.field.TrdType;
import quickfix.fix50.Confirmation_Ack;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReportAck;
import quickfix.fix50.component.TrdCapRptAckSideGrp;

public class BlockTradeConfirmationHandler5_0 extends ClientTranslatorHandler {

    /**
     * A per-instance formatter reused by every getTradeDate call, so the trade date is always
     * eight digits, e.g. 20240105 style year-month-day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    /**
     * Assumes the event is a BlockTradeConfirmationEvent; any other type fails the cast. The
     * returned array always has length one.
     */
    public Message[] getFixMessages(GenericEvent event) {




        BlockTradeConfirmationEvent confEvent = (BlockTradeConfirmationEvent) event;

        String trdMatchId = confEvent.getTrdMatchId();
        boolean isConfirmed = confEvent.isConfirmed();
        String prodID = confEvent.getPID();
        String tradeRptId = confEvent.getTradeRptId();
        String clientId = confEvent.getClientId();


        Message[] resp = new Message[1];

        // The give-up path uses only the report ID, the confirmed flag and the current time; match
        // ID, product, account, side and client ID are ignored here.
        if(confEvent.isGiveup()) {
            resp[0] = new Confirmation_Ack(new ConfirmID(tradeRptId),
                    getTradeDate(),
                    getTransactTime(),
                    getAffirmStatus(isConfirmed));
        }else {

            resp[0] = buildFixMsg(tradeRptId, prodID, confEvent.getAccId(), confEvent.getSide(), isConfirmed, trdMatchId, clientId);
        }

        return resp;

    }

    /**
     * Formats the current calendar time in the default time zone with the shared yyyyMMdd pattern.
     */
    private TradeDate getTradeDate(){
      return new TradeDate(dateFormat.format(Calendar.getInstance().getTime()));
    }

    /**
     * A confirmed event maps to 3 and a rejected one to 2.
     */
    private AffirmStatus getAffirmStatus(boolean isConfirmed){

        if(isConfirmed){
            return new AffirmStatus(3);
        }
        return new AffirmStatus(2);

    }

    /**
     * Builds the non-give-up acknowledgement from plain values so it does not depend on the event
     * type.
     */
    private TradeCaptureReportAck buildFixMsg(String tradeRptId, String prodId, String accId, Side side, boolean isConfirmed, String trdMatchId, String clientId) {

        TradeCaptureReportAck result = new TradeCaptureReportAck();

        result.set(new TradeReportID(tradeRptId));
        // The client ID, not a previous report ID, is carried in the reference field.
        result.set(new TradeReportRefID(clientId));
        result.set(new ExecType(ExecType.NEW));
        result.set(new Symbol(prodId));
        result.set(new TrdMatchID(trdMatchId));
        result.set(new TrdType(TrdType.BLOCK_TRADE));

        // An accepted report uses the library constant, while a rejection uses the raw value 3.
        if (isConfirmed) {
            result.set(new TradeReportType(TradeReportType.ACCEPT));
        }else{
            result.set(new TradeReportType(3));
        }
        result.set(getTransactTime());

        TrdCapRptAckSideGrp.NoSides trdCapRptAckSideGrp = new TrdCapRptAckSideGrp.NoSides();
        // Only BUY maps to a buy side; SELL, any other value and null all become a sell side.
        trdCapRptAckSideGrp.set(new quickfix.field.Side(side==Side.BUY? quickfix.field.Side.BUY : quickfix.field.Side.SELL));
        trdCapRptAckSideGrp.set(new quickfix.field.Account(accId));

        result.addGroup(trdCapRptAckSideGrp);


        return result;
    }

    /**
     * Stamps the acknowledgement with the current wall-clock milliseconds.
     */
    private TransactTime getTransactTime(){
        return new TransactTime(new Date(System.currentTimeMillis()));
    }

}
