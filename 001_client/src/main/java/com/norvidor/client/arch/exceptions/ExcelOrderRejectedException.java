/*
 * OrderRejectedException variant that keeps the whole TradeOrder rather than an order id: it
 * passes null as the id, so getOrderId yields null and callers read getOrder instead.
 */
package com.norvidor.client.arch.exceptions;

import com.norvidor.client.arch.common.order.TradeOrder;

public class ExcelOrderRejectedException extends OrderRejectedException 
{
	private final TradeOrder order;
	public ExcelOrderRejectedException(TradeOrder order, String msg, int cxlRejReason, int source) 
	{
		super(null, msg, cxlRejReason, source);
		this.order = order;
	}
	public TradeOrder getOrder() 
	{
		return order;
	}
	
	
}
