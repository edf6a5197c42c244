/*
 * A limit order that also carries a maximum floor size and can supply a matching criterion bound
 * to itself.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;

import java.util.HashMap;

public class IcebergLimitOrder extends LimitOrder{

	private float maxFloorSize;

	public IcebergLimitOrder() {
		orderType = OrderType.LIMIT;
	}
	
	public IcebergLimitOrder(OrderTif tif, ActionType accion,String orderId, Size size,String market, Price price, Account anAccount,
			String symbol, float maxFloorSize) {
		// Passes false for the put-in-book, cancel-last, iceberg and cpx flags and a null display
		// quantity; the floor size is held only in maxFloorSize.
		super(tif, accion, orderId, size, market, price, anAccount, symbol, false, false, false, null, false);
		orderType = OrderType.LIMIT;
		this.maxFloorSize = maxFloorSize;
    }
	
	@Override
	public HashMap<OrderProperty, Object> getProperties() {
		HashMap<OrderProperty, Object> resp = super.getProperties();
		resp.put(OrderProperty.PRICE, this.getPrice());
		return resp;
	}

	public AbstractCriterium getCriterium(){
		// Builds a new criterion on each call that checks candidates against this order's price,
		// market, symbol and account.
		return new LimitOrderCriterium(this);
	}

	public float getMaxFloorSize() {
		return maxFloorSize;
	}
}
