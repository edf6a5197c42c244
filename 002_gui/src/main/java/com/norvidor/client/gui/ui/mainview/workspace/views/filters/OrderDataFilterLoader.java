package com.norvidor.client.gui.ui.mainview.workspace.views.filters;

import com.norvidor.client.arch.common.order.TradeOrder;

/**
 * 
 * Interface description: trade orders data filters
 * 
 */
public interface OrderDataFilterLoader extends BaseFilterLoader
{
	/**
	 * Takes one order per call.
	 */
	public void addOrderData(TradeOrder order);
}
