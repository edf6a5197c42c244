/*
 * Models a stop-limit order of type STOP_LIMIT_MERVAL that carries a stop price beside the
 * inherited limit price. Both constructors set the order type after the parent constructor, and
 * the full one always passes false for put-in-book and cancel-last-order. Its tooltip gains a stop
 * price line after the price line that SimplePriceOrder adds.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class StopLimitMervalOrder extends SimplePriceOrder implements StopPriceOrderInterface {

	Price stopPrice;
	
	public StopLimitMervalOrder() {
		setOrderType(OrderType.STOP_LIMIT_MERVAL);
	}
	
	public StopLimitMervalOrder(OrderTif tif, ActionType accion, String orderId, Size size, String market,
        Account anAccount, String symbol, Price limitPrice, Price stopPrice, boolean iceberg, Size displayQuantity, boolean cpx) {

		super(tif, accion, orderId, size, market, anAccount, limitPrice, symbol, false, false, iceberg, displayQuantity, cpx);
		setOrderType(OrderType.STOP_LIMIT_MERVAL);
		this.stopPrice = stopPrice;
	}
	
	public Price getStopPrice() {
		return stopPrice;
	}

	public void setStopPrice(Price stPrice) {
		this.stopPrice = stPrice;
	}

	/**
	 * Needs a non-null stop price, since toString is called on it directly.
	 */
	public String getStopPriceAsText() {
		return stopPrice.toString();
	}
	
	/**
	 * Same cut-and-append on the closing tag as the parent; a null stop price prints as "null"
	 * through string concatenation.
	 */
	public String getOrderDescription() {
        String desc = super.getOrderDescription();
        int idx = desc.indexOf("</html>");
        String substring = desc.substring(0, idx);
        StringBuilder sb = new StringBuilder(substring);
        sb.append("<br>" + Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_stopPrice) + ": " + getStopPrice());
        sb.append("</html>");
        return sb.toString();
    }
}
