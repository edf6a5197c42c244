/*
 * Records trade cancel traffic in the private blotter as TradeCancelPrivateBlotterItem rows. A
 * confirmation event yields one row with status Received or Rejected. An answered event yields one
 * Confirmed row, but only for trade report type 2. A request event yields one UnConfirmed row per
 * listed trade. Every row is stamped with the clock label's current time, not with a time taken
 * from the event, and any other event type is ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.TradeCancelPrivateBlotterItem;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Side;

import java.sql.Time;

public class TradeCancelHandler extends PrivateBlotterHandler {
    public TradeCancelHandler(PrivateBlotterModel model) {
        this.model = model;
    }

    @Override
    public void processEvent(GenericEvent ev) throws Exception {
        // Confirmation branch: the cancel request was accepted or refused.
        if (ev instanceof TradeCancelConfirmationEvent) {

            TradeCancelConfirmationEvent tc = (TradeCancelConfirmationEvent)ev;

            // The row time comes from the clock label. java.sql.Time.toString prints it as
            // hh:mm:ss, so the row shows the time of day without a date.
            java.util.Date serverTime = ClockLbl.getInstance().getDate();
            Time time = new java.sql.Time(serverTime.getTime());
            String item = tc.getContract();

            // Null when the product lookup fails; see getSegment.
            Segment segment = getSegment(item);
            String size = com.norvidor.client.util.Formatter.format(tc.getQuantity());
            String price = Formatter.format(tc.getPrice());
            // Only one of buyers and sellers is filled: BUY puts the account under buyers, SELL
            // puts it under sellers, and any other side leaves both null.
            String buyers = tc.getSide() == Side.BUY ? (tc.getAccount()) : null;
            String sellers =tc.getSide() == Side.SELL ? (tc.getAccount()) : null;
            String orderId = tc.getOrderId();
            String tradeId = tc.getTradeId();
            // Every side other than BUY maps to SellAction, even when buyers and sellers are both
            // null.
            ActionType actionType =  tc.getSide() == Side.BUY
                    ? BuyAction.getInstance()
                    : SellAction.getInstance();

            // The event carries the trade type as a FIX integer, and TradeType turns it into its
            // display name.
            String tradeType = TradeType.getFromFixInteger(tc.getTradeType()).getDisplayName();

            // An accepted cancel shows as Received; a refused one gets a Rejected status with
            // empty text.
            Status status = tc.isAccepted()? Received.getInstance() : new Rejected("");

            // The last argument, which the request branch fills from the trade's comment, is null
            // here.
            PrivateBlotterItem privateBlotterItem = new
                    TradeCancelPrivateBlotterItem(time.toString(), segment, item, size, price, "",
                    buyers, sellers, orderId, status, actionType, tradeType, tradeId, null);

            model.addNewItem(privateBlotterItem);


        } else if ((ev instanceof TradeCancelAnsweredEvent)) {
            TradeCancelAnsweredEvent tc = (TradeCancelAnsweredEvent)ev;

            // Answers with any other report type add no row.
            if (2 == tc.getTradeReportType())  {


                java.util.Date serverTime = ClockLbl.getInstance().getDate();
                Time time = new java.sql.Time(serverTime.getTime());
                String item = tc.getContract();


                Segment segment = getSegment(item);
                String size = com.norvidor.client.util.Formatter.format(tc.getQuantity());
                String price = Formatter.format(tc.getPrice());
                String buyers = tc.getSide() == Side.BUY ? (tc.getAccount()) : null;
                String sellers =tc.getSide() == Side.SELL ? (tc.getAccount()) : null;
                // Unlike the confirmation branch, the order id is the bid order id for BUY and the
                // offer order id for any other side.
                String orderId = tc.getSide() == Side.BUY ? tc.getBidOrderId() : tc.getOfferOrderId();
                String tradeId = tc.getTradeId();
                ActionType actionType =  tc.getSide() == Side.BUY
                        ? BuyAction.getInstance()
                        : SellAction.getInstance();

                String tradeType = TradeType.getFromFixInteger(tc.getTradeType()).getDisplayName();

                // An answered cancel is always shown as Confirmed. PBColorsProvider draws
                // Confirmed cancels on a black background.
                Status status = Confirmed.getInstance();

                PrivateBlotterItem privateBlotterItem = new
                        TradeCancelPrivateBlotterItem(time.toString(), segment, item, size, price, "",
                        buyers, sellers, orderId, status, actionType, tradeType, tradeId, null);

                model.addNewItem(privateBlotterItem);
            }

        } else if (ev instanceof TradeCancelRequestEvent) {
            TradeCancelRequestEvent tcre  = (TradeCancelRequestEvent)ev;
            // One row per available trade. An empty trade list adds nothing.
            for (AvailableTrade tc: tcre.getTradeList()) {

                java.util.Date serverTime = ClockLbl.getInstance().getDate();
                Time time = new java.sql.Time(serverTime.getTime());
                String item = tc.getContract();


                Segment segment = getSegment(item);
                // These values go through formatPriceSizeString, while the other two branches use
                // format.
                String size = com.norvidor.client.util.Formatter.formatPriceSizeString(tc.getQuantity());
                String price = Formatter.formatPriceSizeString(tc.getPrice());
                String buyers = tc.getSide() == Side.BUY ? (tc.getAccount()) : null;
                String sellers =tc.getSide() == Side.SELL ? (tc.getAccount()) : null;
                String orderId = tc.getOrderId();
                String tradeId = tc.getTradeId();
                String comment  = tc.getComment();
                ActionType actionType =  tc.getSide() == Side.BUY
                        ? BuyAction.getInstance()
                        : SellAction.getInstance();

                // The trade type is used as the string the trade gives, with no FIX lookup.
                String tradeType = tc.getTradeType();

                // Cancels that are only requested are UnConfirmed, which PBColorsProvider colours
                // by side just like Confirmed.
                Status status = UnConfirmed.getInstance();

                PrivateBlotterItem privateBlotterItem = new
                        TradeCancelPrivateBlotterItem(time.toString(), segment, item, size, price, "",
                        buyers, sellers, orderId, status, actionType, tradeType, tradeId, comment);

                model.addNewItem(privateBlotterItem);

            }
        }
    }

    /**
     * Looks up the product by id and returns its segment. On ApplicationException it logs the
     * error and returns null, so the row is still added, without a segment.
     */
    private Segment getSegment(String pid) {
        try {
            return CoreServiceUtils.getProductById(pid).getSegment();
        } catch (ApplicationException e) {
            log.error("", e);
            return null;
        }
    }
}
