/*
 * Carries a Fill with an isReplace flag fixed at construction. An old order may be attached later
 * through setOldOrder and stays null until then.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.events.GenericEvent;

public class FillEvent extends GenericEvent {

	private Fill fill;
	private boolean isReplace;
	private TradeOrder oldOrder;

	public FillEvent(Fill fill, boolean isReplace){
		this.fill = fill;
		this.isReplace = isReplace;
	}
	
	public Fill getFill() {
		return fill;
	}
	public boolean isReplace(){
		return isReplace;
	}

	public TradeOrder getOldOrder() {
		return oldOrder;
	}

	public void setOldOrder(TradeOrder oldOrder) {
		this.oldOrder = oldOrder;
	}
}
