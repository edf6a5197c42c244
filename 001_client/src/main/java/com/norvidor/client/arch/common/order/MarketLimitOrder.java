/*
 * A market-to-limit order that shows a fixed price label instead of its price.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;

public class MarketLimitOrder extends SimplePriceOrder{

	public MarketLimitOrder() {
    }

    public MarketLimitOrder(OrderTif tif, ActionType accion,String orderId, Size size,String market, Price price, Account anAccount,
                            String symbol, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) {
        // The parent takes account before price, so the two are swapped here relative to this
        // constructor. The type is then set to MARKET_TO_LIMIT.
        super(tif, accion, orderId, size, market, anAccount, price, symbol, putInBook, cancelLastOrder, iceberg, displayQuantity,cpx);
        orderType = OrderType.MARKET_TO_LIMIT;
    }
	
	@Override
	public String getPriceAsText() {
		// Returns this fixed text whatever price is stored.
		return "MKTmlo";
	}
}
