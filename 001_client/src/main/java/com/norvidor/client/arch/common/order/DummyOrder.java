/*
 * A TradeOrder placeholder whose action type, product code and description are all null.
 */
package com.norvidor.client.arch.common.order;

public class DummyOrder extends TradeOrder {

	@Override
	public ActionType getActionType() {		
		return null;
	}

	@Override
	public String getProductCode() {
		return null;
	}

	@Override
	public String getOrderDescription() {
		return null;
	}

}
