package com.norvidor.client.arch.common.order;

/**
 * Request to cancel one order: the order to cancel plus the new client order id of the cancel
 * itself (its ClOrdID; the order's own id goes out as OrigClOrdID).
 */
public class CancelTradeOrder {

	private final TradeOrder tradeOrder;
	private String orderId;

	public CancelTradeOrder(TradeOrder tradeOrder) {
		this.tradeOrder = tradeOrder;
	}

	public TradeOrder getTradeOrder() {
		return tradeOrder;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
