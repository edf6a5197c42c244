/*
 * Models a stop order that executes at market once triggered. It takes all of its behaviour from
 * MarketOrder, sets the order type to STOP in both constructors and adds a single stop price. That
 * price is exposed through getProperties under the STWL_PRICE key and is appended as an extra line
 * to the parent's HTML description.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.HashMap;

public class StopMarketOrder extends MarketOrder implements StopPriceOrderInterface {

    private Price stopPrice;

    public StopMarketOrder() {
        this.orderType = OrderType.STOP;
    }

    public StopMarketOrder(OrderTif tif, ActionType accion, String orderId, Size qty, String marketId, Account anAccount, String symbol, Price stopPrice, boolean isIceberg, Size displayQty, boolean isCPX) {
        super(tif, accion, orderId, qty, marketId, null, anAccount, symbol, false, false, isIceberg, displayQty, isCPX);
        // The type is assigned after the super call, so STOP replaces whatever the parent
        // constructor stored in orderType.
        this.orderType = OrderType.STOP;
        this.stopPrice = stopPrice;
    }

    @Override
    public HashMap<OrderProperty, Object> getProperties() {
        HashMap<OrderProperty, Object> resp = super.getProperties();
        resp.put(OrderProperty.STWL_PRICE, getStopPrice());
        return resp;
    }

    @Override
    public Price getStopPrice() {
        return this.stopPrice;
    }

    @Override
    public void setStopPrice(Price stPrice) {
        this.stopPrice = stPrice;
    }

    @Override
    public String getStopPriceAsText() {
        // Requires a stop price to be set first; the no-argument constructor leaves it null.
        return this.stopPrice.toString();
    }

    /**
     * Appends the stop price as an extra line before the closing html tag of the parent description.
     */
    @Override
    public String getOrderDescription() {
        String desc = super.getOrderDescription();
        // The parent description must contain "</html>", because indexOf returns -1 otherwise and
        // substring(0, -1) throws StringIndexOutOfBoundsException. Example: "<html>Buy 10</html>"
        // becomes "<html>Buy 10<br>label: price</html>", where the label is the localized
        // stop-price text.
        int idx = desc.indexOf("</html>");
        String substring = desc.substring(0, idx);

        StringBuilder sb = new StringBuilder(substring);

        sb.append("<br>" + Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_stopPrice) + ": " + this.getStopPrice());
        sb.append("</html>");
        return sb.toString();
    }

}
