package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.StopMarketOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.StopOrderRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a StopMarketOrder into a StopOrderRow of display strings, with the segment passed through
 * Segment.display. Unlike the stop-limit builders, it sets no limit price column. Sizes and prices
 * go through OrderBookFormatter, a GTD time in force adds an expiry date, and the flags become
 * localized yes or no. The formatters live on the singleton and are reused by every call.
 */
public class StopMarketOrderRowBuilder implements RowBuilder {
    /**
     * This formatter holds mutable SimpleDateFormat state shared through the singleton, so
     * concurrent buildTradeOrderRow calls must not run at the same time.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
    private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat("yyyy.MM.dd", new Locale("en", "US"));

    private StopMarketOrderRowBuilder() {
    }

    private final static StopMarketOrderRowBuilder instance = new StopMarketOrderRowBuilder();

    public static StopMarketOrderRowBuilder getInstance() {
        return instance;
    }

    @Override
    public TradeOrderRow buildTradeOrderRow(TradeOrder order) {
        // The cast fails with ClassCastException for any other type. OrderRowBuilder's exact-class
        // lookup sends only StopMarketOrder here.
        StopMarketOrder stopMarketOrder = (StopMarketOrder) order;
        TradeOrderRow moRow = new StopOrderRow(order);

        //Basic fields
        moRow.setStampString(timeFormatter.format(new Date(order.getStamp())));
        moRow.setSegmentString(Segment.display(stopMarketOrder.getSegment()));

        //Product code
        moRow.setPCodeString(new String(stopMarketOrder.getProductCode()));

        //Order IDs and user
        moRow.setOrderIdString(new String(stopMarketOrder.getClientOrderID()));
        moRow.setServerOrderIdString(stopMarketOrder.getServerOrderID());
        moRow.setUsernameString(new String(stopMarketOrder.getOriginatingUser()));

        //Actual fields for orders
        Size newSize = stopMarketOrder.getSize();
        moRow.setSizeString(OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), newSize));
        // Only iceberg orders show a display quantity. Other orders get an empty string rather
        // than "-".
        moRow.setIceberg(stopMarketOrder.isIceberg() ? OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), stopMarketOrder.getDisplayQuantity()) : "");

        //Status
        moRow.setStatusString(order.getStatus().toString());
        // A null status or account would throw NullPointerException here, since toString is called
        // on each directly.
        moRow.setAccountString(stopMarketOrder.getAccount().toString());

        //Action
        moRow.setActionString(new String(stopMarketOrder.getActionType().getActionName()));
        moRow.setOrderTypeString(stopMarketOrder.getOrderTypeString());

        //Filled average price
        moRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(),
                stopMarketOrder.getWeightAverageFillsPrice(), 2, stopMarketOrder.getFilledSize()));

        //Filled exchange quantity
        Size filledSize = stopMarketOrder.getFilledSize();
        // This filled size pairs with the offset-2 price formatting of average price and cash
        // volume. A zero price with an empty filled size shows "-".
        moRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), filledSize));

        //Expiration
        OrderTif tif = stopMarketOrder.getOrderTif();
        long expDate = 0;
        // getTif must report GTD before the cast to GTD_Tif. Otherwise expDate stays 0.
        if (tif.getTif() == TIF.GTD)
            expDate = ((GTD_Tif) tif).getExpireDate();

        // An expDate of 0 means no expiry to show, so the cell is left empty. Any other value is
        // read as epoch milliseconds.
        if (expDate != 0)
            moRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
        else
            moRow.setExpireDateString("");

        //Time in force and stop price
        moRow.setTifString(stopMarketOrder.getOrderTif().getDescription());
        // The stop price is the only price column formatted without a size or offset, since this
        // row has no limit price.
        moRow.setStopPrice(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(), stopMarketOrder.getStopPrice()));

        //Cash volume
        moRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(),
                stopMarketOrder.getCashVolume(), 2, stopMarketOrder.getFilledSize()));

        //Cancel on connection loss
        moRow.setCancelOnDisconnect(stopMarketOrder.haveToCancelOnConnectionLoss() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        //Cpx field
        moRow.setCpx(stopMarketOrder.isCpx() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        // Cash volume and the two localized flags are the last fields set before the finished row
        // is returned.
        return moRow;
    }
}
