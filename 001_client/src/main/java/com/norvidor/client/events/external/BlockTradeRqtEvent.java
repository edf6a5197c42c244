/*
 * Wraps one block trade order in an event with placeholder source and no segment or username.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.events.GenericEvent;

public class BlockTradeRqtEvent extends GenericEvent {
	private BlockTradeOrder order;

	public BlockTradeRqtEvent(BlockTradeOrder order) {
		super();
		this.order = order;
	}

	public BlockTradeOrder getOrder() {
		return order;
	}
}
