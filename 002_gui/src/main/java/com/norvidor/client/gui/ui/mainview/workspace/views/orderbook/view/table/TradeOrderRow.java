/*
 * Defines what the order table's rows offer: access to the underlying TradeOrder, per-property
 * cells through getValue and setValue, presentation colors and font, and one string setter per
 * column. The column handlers call these setters with the raw value received for a column, so each
 * implementation decides how that string is stored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.OrderProperty;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Font;

public interface TradeOrderRow {

    String ORDER_TYPE = "ORDER_TYPE";

    TradeOrder getTradeOrder();

    void setTradeOrder(TradeOrder to);

    String getOrderIdString();

    TOCell getValue(OrderProperty prop);

    /**
     * The row classes shown implement their typed setters by delegating here; for example,
     * setPriceString on SimplePriceOrderRow stores the value under OrderProperty.PRICE.
     */
    void setValue(OrderProperty prop, String value);

    void setPresentation(ColorPair colors, Font font);

    void setPCodeString(String value);

    void setStatusString(String value);

    void setSegmentString(String value);

    void setOrderIdString(String value);

    void setPriceString(String value);

    void setFilledSizeString(String value);

    void setSizeString(String value);

    void setActionString(String value);

    void setOrderTypeString(String value);

    void setStampString(String value);

    void setWeightAverageFillPriceString(String value);

    void setAccountString(String value);

    void setTifString(String value);

    void setStopPrice(String value);

    void setExpireDateString(String value);

    void setServerOrderIdString(String value);

    void setUsernameString(String value);

    void setCashVolumeString(String value);

    void setIceberg(String value);

    void setCancelOnDisconnect(String value);

    void setCpx(String value);

}
