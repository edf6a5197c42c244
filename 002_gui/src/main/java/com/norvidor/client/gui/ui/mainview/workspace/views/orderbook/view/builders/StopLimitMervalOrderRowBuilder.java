/*
 * Turns a StopLimitMervalOrder into a StopLimitOrderRow whose columns all hold display strings.
 * The single instance reuses two date formatters across calls. Each call casts the order, then
 * fills the row field by field: OrderBookFormatter for sizes and prices, a GTD check for the
 * expiry, and localized yes/no strings for the two flags.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.StopLimitOrderRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table.TradeOrderRow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StopLimitMervalOrderRowBuilder implements RowBuilder{
    /**
     * The singleton shares this formatter with every caller, and SimpleDateFormat keeps mutable
     * state, so calls to buildTradeOrderRow must not overlap across threads. The time prints
     * first, then the date as year.month.day.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
    private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat("yyyy.MM.dd", new Locale("en", "US"));

    private StopLimitMervalOrderRowBuilder() {
    }

    private final static StopLimitMervalOrderRowBuilder instance = new StopLimitMervalOrderRowBuilder();

    public static StopLimitMervalOrderRowBuilder getInstance() {
        return instance;
    }

    @Override
    public TradeOrderRow buildTradeOrderRow(TradeOrder order){
        // The cast throws ClassCastException for any other order type. Dispatch through
        // OrderRowBuilder sends only exact StopLimitMervalOrder instances here.
        StopLimitMervalOrder stopMarketOrder = (StopLimitMervalOrder) order;
        TradeOrderRow moRow = new StopLimitOrderRow(order);

        //Basic fields
        moRow.setStampString(timeFormatter.format(new Date(order.getStamp())));
        // The segment is stored as getSegment returns it, without the Segment.display step the
        // other stop builders apply.
        moRow.setSegmentString(stopMarketOrder.getSegment());

        //Product code
        moRow.setPCodeString(stopMarketOrder.getProductCode());

        //Order IDs and user
        moRow.setOrderIdString(stopMarketOrder.getClientOrderID());
        moRow.setServerOrderIdString(stopMarketOrder.getServerOrderID());
        moRow.setUsernameString(stopMarketOrder.getOriginatingUser());

        //Actual fields for orders
        Size newSize = stopMarketOrder.getSize();
        moRow.setSizeString(OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), newSize));
        // A non-iceberg order gets an empty string, not the dash that formatSizeForThis gives an
        // empty size.
        moRow.setIceberg(stopMarketOrder.isIceberg() ? OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), stopMarketOrder.getDisplayQuantity()) : "");

        //Status
        moRow.setStatusString(order.getStatus().toString());
        moRow.setAccountString(stopMarketOrder.getAccount().toString());

        //Action
        moRow.setActionString(stopMarketOrder.getActionType().getActionName());
        moRow.setOrderTypeString(stopMarketOrder.getOrderTypeString());

        //Filled average price
        moRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(),
                stopMarketOrder.getWeightAverageFillsPrice(), 2, stopMarketOrder.getFilledSize()));

        //Filled exchange quantity
        Size filledSize = stopMarketOrder.getFilledSize();
        // Average fill price and cash volume are both guarded by this filled size. For an unfilled
        // order with a zero price and an empty filled size, each shows "-" instead of a formatted
        // zero.
        moRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(stopMarketOrder.getProductCode(), filledSize));

        //Expiration
        OrderTif tif = stopMarketOrder.getOrderTif();
        // expDate stays 0 unless the TIF is GTD. A zero value, including a GTD expire date of 0,
        // leaves the expiry cell empty.
        long expDate = 0;
        if (tif.getTif() == TIF.GTD)
            expDate = ((GTD_Tif) tif).getExpireDate();

        if (expDate != 0)
            moRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
        else
            moRow.setExpireDateString("");

        //Price
        moRow.setPriceString(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(),
                stopMarketOrder.getPrice(), newSize));

        //Time in force and stop price
        moRow.setTifString(stopMarketOrder.getOrderTif().getDescription());
        // The stop price is formatted without an offset or a size. The limit price above uses the
        // order size, so a zero limit price on an empty-size order shows "-".
        moRow.setStopPrice(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(), stopMarketOrder.getStopPrice()));

        //Cash volume
        moRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(stopMarketOrder.getProductCode(),
                stopMarketOrder.getCashVolume(), 2, stopMarketOrder.getFilledSize()));

        //Cancel on connection loss
        moRow.setCancelOnDisconnect(stopMarketOrder.haveToCancelOnConnectionLoss() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        //Cpx field
        moRow.setCpx(stopMarketOrder.isCpx() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        return moRow;
    }
}
