/*
 * An order limited by price: its type is set to LIMIT and its price is added to the inspected
 * properties.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;

import java.util.HashMap;

public class LimitOrder extends SimplePriceOrder{

	public LimitOrder() {
		orderType = OrderType.LIMIT;
	}
	
	public LimitOrder(OrderTif tif, ActionType accion,String orderId, Size size,String market, Price price, Account anAccount,
			String symbol, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) {
		// This constructor takes price before account, but the parent takes account before price,
		// so the two are swapped here; keep the swap if either signature changes. Setting the type
		// after super overrides whatever the parent set.
		super(tif, accion, orderId, size, market, anAccount, price, symbol, putInBook, cancelLastOrder, iceberg, displayQuantity,cpx);
		orderType = OrderType.LIMIT;
    }
	
	@Override
	public HashMap<OrderProperty, Object> getProperties() {
		HashMap<OrderProperty, Object> resp = super.getProperties();
		// Stores the Price object itself, not its text.
		resp.put(OrderProperty.PRICE, this.getPrice());
		return resp;
	}
}
