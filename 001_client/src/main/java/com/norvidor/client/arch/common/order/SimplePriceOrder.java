/*
 * Adds a single limit price to the simple order and renders it for display. getPriceAsText falls
 * back to "CPX" when no price is set and the CPX flag is on, getOrderDescription appends a price
 * line to the parent's tooltip, and getScaledPrice rounds a price to the product's configured
 * decimal places. The base stop price is null; stop-order subclasses replace it with their own
 * field.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Utils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;

public abstract class SimplePriceOrder extends SimpleOrder {

    private Price price;

    protected SimplePriceOrder() {}

    public SimplePriceOrder(OrderTif tif, ActionType action, String orderId, Size size, String market, Account anAccount, Price price, String symbol, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) {
        super(tif, action, symbol, orderId, size, market, anAccount, putInBook, cancelLastOrder, iceberg, displayQuantity, cpx);
        setPrice(price);
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    /**
     * Unlike the parent, includes the price and leaves out the client order id suffix.
     */
    public String toString() {
        return "" + getAccountId() + " - " + getPrice() + " - " +
               Utils.formatSizeFor(getRemainingSize(), getProductCode()) + "/" +
               Utils.formatSizeFor(getSize(), getProductCode()) + " - " +
               new Timestamp(getStamp()).toString() + " - #id: " + getServerOrderID();
	}

    @Override
    public HashMap<OrderProperty, Object> getProperties() {
        HashMap<OrderProperty, Object> resp = super.getProperties();
        resp.put(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE, getWeightAverageFillsPrice());
        return resp;
    }

    /**
     * Cuts the parent's HTML at its closing tag, appends a localized price line and closes it
     * again; a missing price or one with a null amount prints "-".
     */
    public String getOrderDescription() {
        String desc = super.getOrderDescription();
        int idx = desc.indexOf("</html>");
        String substring = desc.substring(0, idx);
        StringBuilder sb = new StringBuilder(substring);
        sb.append("<br>" + Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_price) + ": ");
        sb.append(getPrice() == null || getPrice().getAmount() == null ? "-" : getPrice());
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * e.g. a null price with cpx false gives "", while a null price with cpx true gives "CPX".
     */
    public String getPriceAsText() {
        String priceString = (getPrice() != null) ? getPrice().toString() : "";
        if (priceString.isEmpty() && isCpx()) {
            priceString = "CPX";
        }
        return priceString;
    }

    public Price getStopPrice() {
        return null;
    }
    
    /**
     * Rounds the amount half-even to the product's decimal count, e.g. 10.125 with two decimals
     * becomes 10.12 and 10.135 becomes 10.14; the price and its amount must be non-null.
     */
    protected Price getScaledPrice(Price price) {
        int decimalPlaces = CoreServiceUtils.getCantidadDecimalesPrice(getProductCode());
        BigDecimal bd = price.getAmount().setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN);
        return new Price(bd);
    }
}
