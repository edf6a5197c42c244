/*
 * Models a STOP_LIMIT order: a limit price inherited from SimplePriceOrder plus a stop price. It
 * adds the stop price to the table properties under STWL_PRICE, which OrderProperty marks to show
 * zero as a dash, appends a stop price line to the tooltip, and reports its type as a plain limit
 * order while the working indicator is set. The full constructor passes false for put-in-book and
 * cancel-last-order and sets the order type after the parent constructor.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StopLimitOrder extends SimplePriceOrder implements StopPriceOrderInterface {

    private static final Log log = LogFactory.getLog(StopLimitOrder.class);
    private Price stopPrice;

    public StopLimitOrder() {
    	setOrderType(OrderType.STOP_LIMIT);
    }
    
    public StopLimitOrder(OrderTif tif, ActionType action, String orderId, Size size, String market,
        Account anAccount, String symbol, Price limitPrice, Price stopPrice, boolean iceberg, Size displayQuantity, boolean cpx ) {
    	
        super(tif, action, orderId, size, market, anAccount, limitPrice, symbol, false, false, iceberg, displayQuantity, cpx);
        setOrderType(OrderType.STOP_LIMIT);
        this.stopPrice = stopPrice;
    }

    /**
     * Stores the Price object itself, not its text, under STWL_PRICE.
     */
    public HashMap<OrderProperty, Object> getProperties() {
        HashMap<OrderProperty, Object> resp = super.getProperties();
        resp.put(OrderProperty.STWL_PRICE, getStopPrice());
        return resp;
    }

    @Override
    public Price getStopPrice() {
        return stopPrice;
    }

    /**
     * Needs a non-null stop price, since toString is called on it directly.
     */
    public String getStopPriceAsText() {
        return stopPrice.toString();
    }

    @Override
    public void setStopPrice(Price stPrice) {
        this.stopPrice = stPrice;
    }

    /**
     * Appends after the price line added by SimplePriceOrder, so the stop price is the last line
     * before the closing tag.
     */
    @Override
    public String getOrderDescription() {
        String desc = super.getOrderDescription();
        int idx = desc.indexOf("</html>");
        String substring = desc.substring(0, idx);
        StringBuilder sb = new StringBuilder(substring);
        sb.append("<br>" + Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_stopPrice) + ": " + getStopPrice());
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * While the working indicator is set, shows LIMIT's long name "LIMIT ORDER" instead of "STOP
     * LIMIT ORDER".
     */
    public String getOrderTypeString() {
        return (getWorkingIndicator()) ? OrderType.LIMIT.getLongName() : orderType.getLongName();
    }
}
