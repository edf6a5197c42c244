/*
 * Converts a block trade request event into one FIX 5.0 TradeCaptureReport submission. Buy and
 * sell account and order IDs are read from the order's sides group maps under the keys "AccountID"
 * and "OrderID". They are written as two repeating side groups, buy first and then sell, both
 * marked as limit orders. Price, size and product code come from the same order. Trade date and
 * transact time are derived from a single clock reading.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeRqtEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import quickfix.field.Account;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.NoSides;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.PreviouslyReported;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportTransType;
import quickfix.field.TradeReportType;
import quickfix.field.TransactTime;
import quickfix.field.TrdType;
import quickfix.fix50.Message;
import quickfix.fix50.TradeCaptureReport;

public class BlockTradeOrderRequestHandler5_0 extends ClientTranslatorHandler {

    public Message[] getFixMessages(GenericEvent event) {

        BlockTradeRqtEvent btEvent = (BlockTradeRqtEvent)event;
        BlockTradeOrder order = btEvent.getOrder();

        String prodID = order.getProductCode();
        Price price = order.getPrice();
        Size size = order.getSize();
        String oID = order.getClientOrderID();
        // A missing key yields whatever the map returns for it, and that value is passed straight
        // into the Account or OrderID field.
        String bidAccount = order.getSidesGroup().getBuySideHash().get("AccountID");
        String bidOrderId = order.getSidesGroup().getBuySideHash().get("OrderID");
        String offerAccount = order.getSidesGroup().getSellSideHash().get("AccountID");
        String offerOrderId = order.getSidesGroup().getSellSideHash().get("OrderID");

        Message[] resp = new Message[1];
        // The client order ID becomes the trade report ID of the submission.
        resp[0] = buildFixMsg(oID, prodID, price, size, bidAccount, offerAccount, bidOrderId, offerOrderId);

        return resp;

    }

    private TradeCaptureReport buildFixMsg(String oID, String prodId, Price price, Size size,
            String bidAccount, String offerAccount, String buyOrderId, String sellOrderId) {

        TradeCaptureReport result = new TradeCaptureReport();
        result.set(new TradeReportID(oID));
        // The trade type is fixed at 1 for every block trade submission.
        result.set(new TrdType(1));

        result.set(new TradeReportType(TradeReportType.SUBMIT));
        result.set(new TradeReportTransType(TradeReportTransType.NEW));
        result.set(new LastQty(size.getQty()));
        result.set(new LastPx(price.getAmount()));
        result.set(new Symbol(prodId));

        // One timestamp feeds both TradeDate and TransactTime, so the two cannot straddle midnight
        // and disagree on the day.
        long today = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String output = formatter.format(today);

        result.set(new TradeDate(output));
        result.set(new TransactTime(new Date(today)));

        // The declared side count of 2 matches the two groups added below.
        result.set(new NoSides(2));

        TradeCaptureReport.NoSides group;

        group = new TradeCaptureReport.NoSides();
        group.set(new Side(Side.BUY));
        group.set(new OrderID(buyOrderId));
        group.set(new Account(bidAccount));
        group.set(new OrdType(OrdType.LIMIT));
        result.addGroup(group);

        group = new TradeCaptureReport.NoSides();
        // The sell group is filled in the same order as the buy group: side, order ID, account,
        // then order type.
        group.setField(new Side(Side.SELL));
        group.setField(new OrderID(sellOrderId));
        group.setField(new Account(offerAccount));
        group.setField(new OrdType(OrdType.LIMIT));
        result.addGroup(group);

        // Every submission declares the trade as not previously reported.
        result.set(new PreviouslyReported(false));

        return result;
    }

}
