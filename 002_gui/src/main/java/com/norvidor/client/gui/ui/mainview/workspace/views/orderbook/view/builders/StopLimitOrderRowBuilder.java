/*
 * Turns a StopLimitOrder into a StopLimitOrderRow of display strings, with the segment passed
 * through Segment.display. Sizes and prices go through OrderBookFormatter, where a missing price,
 * or a zero price paired with an empty size, becomes "-". A GTD time in force adds an expiry date,
 * and the flags become localized yes or no. The singleton's two SimpleDateFormat fields are reused
 * on every call.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.builders;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.StopLimitOrder;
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

public class StopLimitOrderRowBuilder implements RowBuilder {
    /**
     * SimpleDateFormat is not thread-safe, and this formatter is shared by every call on the
     * singleton, so rows must be built from one thread at a time.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss yyyy.MM.dd", new Locale("en", "US"));
    private SimpleDateFormat expireTimeFormatter = new SimpleDateFormat("yyyy.MM.dd", new Locale("en", "US"));

    private StopLimitOrderRowBuilder() {
    }

    private final static StopLimitOrderRowBuilder instance = new StopLimitOrderRowBuilder();

    public static StopLimitOrderRowBuilder getInstance() {
        return instance;
    }

    @Override
    public TradeOrderRow buildTradeOrderRow(TradeOrder order) {
        // Throws ClassCastException if the order is not a StopLimitOrder. OrderRowBuilder routes
        // only that exact class here.
        StopLimitOrder stopLimitOrder = (StopLimitOrder) order;
        TradeOrderRow limitRow = new StopLimitOrderRow(order);

        //Basic fields
        limitRow.setStampString(timeFormatter.format(new Date(order.getStamp())));
        limitRow.setSegmentString(Segment.display(stopLimitOrder.getSegment()));

        //Product code
        limitRow.setPCodeString(stopLimitOrder.getProductCode());

        //Order IDs and user
        limitRow.setOrderIdString(stopLimitOrder.getClientOrderID());
        limitRow.setServerOrderIdString(stopLimitOrder.getServerOrderID());
        limitRow.setUsernameString(stopLimitOrder.getOriginatingUser());

        //Actual fields for orders
        Size newSize = stopLimitOrder.getSize();
        limitRow.setSizeString(OrderBookFormatter.formatSizeForThis(stopLimitOrder.getProductCode(), newSize));
        // The iceberg column shows the display quantity only for iceberg orders, and an empty
        // string otherwise.
        limitRow.setIceberg(stopLimitOrder.isIceberg() ? OrderBookFormatter.formatSizeForThis(stopLimitOrder.getProductCode(), stopLimitOrder.getDisplayQuantity()) : "");

        //Status
        limitRow.setStatusString(order.getStatus().toString());
        // getStatus and getAccount are dereferenced directly, so a null status or account stops
        // the build with NullPointerException.
        limitRow.setAccountString(stopLimitOrder.getAccount().toString());

        //Action
        limitRow.setActionString(stopLimitOrder.getActionType().getActionName());
        limitRow.setOrderTypeString(stopLimitOrder.getOrderTypeString());

        //Filled average price
        limitRow.setWeightAverageFillPriceString(OrderBookFormatter.formatPriceForThis(stopLimitOrder.getProductCode(),
                stopLimitOrder.getWeightAverageFillsPrice(), 2, stopLimitOrder.getFilledSize()));

        //Filled exchange quantity
        Size filledSize = stopLimitOrder.getFilledSize();
        // The filled size that guards the average price above also guards cash volume below. For a
        // partly filled order with a non-empty filled size, a zero average price is formatted
        // rather than shown as "-".
        limitRow.setFilledSizeString(OrderBookFormatter.formatSizeForThis(stopLimitOrder.getProductCode(), filledSize));

        //Expiration
        OrderTif tif = stopLimitOrder.getOrderTif();
        long expDate = 0;
        // The cast to GTD_Tif is reached only when getTif reports GTD. Every other TIF keeps
        // expDate at 0, which leaves the expiry cell empty.
        if (tif.getTif() == TIF.GTD)
            expDate = ((GTD_Tif) tif).getExpireDate();

        // Non-zero values are read by Date(long) as milliseconds since the epoch and printed as
        // year.month.day only.
        if (expDate != 0)
            limitRow.setExpireDateString(expireTimeFormatter.format(new Date(expDate)));
        else
            limitRow.setExpireDateString("");

        //Price
        limitRow.setPriceString(OrderBookFormatter.formatPriceForThis(stopLimitOrder.getProductCode(),
                stopLimitOrder.getPrice(), newSize));

        //Time in force and stop price
        limitRow.setTifString(stopLimitOrder.getOrderTif().getDescription());
        // The stop price uses the overload that takes no size. The limit price above is checked
        // against the order size newSize, not the filled size.
        limitRow.setStopPrice(OrderBookFormatter.formatPriceForThis(stopLimitOrder.getProductCode(), stopLimitOrder.getStopPrice()));

        //Cash volume
        limitRow.setCashVolumeString(OrderBookFormatter.formatPriceForThis(stopLimitOrder.getProductCode(),
                stopLimitOrder.getCashVolume(), 2, stopLimitOrder.getFilledSize()));

        //Cancel on connection loss
        limitRow.setCancelOnDisconnect(stopLimitOrder.haveToCancelOnConnectionLoss() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        //Cpx field
        limitRow.setCpx(stopLimitOrder.isCpx() ? Lang.instance().getLocalString(I18N.yes) : Lang.instance().getLocalString(I18N.no));

        return limitRow;
    }
}
