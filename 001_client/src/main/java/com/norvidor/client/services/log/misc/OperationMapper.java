/*
 * Translates an order operation into the logged operation of the same name, using a fixed table
 * filled once when the class loads.
 */
package com.norvidor.client.services.log.misc;

import com.norvidor.client.arch.common.order.OrderOperation;

import java.util.HashMap;
import java.util.Map;

public class OperationMapper {

	
	/**
	 * Holds 13 pairs. It is written only in the static block and is only read after that.
	 */
	private static final Map<OrderOperation, LoggedOperation> operations; 
	static{
		operations = new HashMap<OrderOperation, LoggedOperation>();
		operations.put(OrderOperation.MARKET_HIT, LoggedOperation.MARKET_HIT);
		operations.put(OrderOperation.MARKET_TAKE, LoggedOperation.MARKET_TAKE);
		operations.put(OrderOperation.LIMIT_BID, LoggedOperation.LIMIT_BID);
		operations.put(OrderOperation.LIMIT_OFFER, LoggedOperation.LIMIT_OFFER);
		operations.put(OrderOperation.MARKET_TO_LIMIT_HIT, LoggedOperation.MARKET_TO_LIMIT_HIT);
		operations.put(OrderOperation.MARKET_TO_LIMIT_TAKE, LoggedOperation.MARKET_TO_LIMIT_TAKE);
		operations.put(OrderOperation.STOP_HIT, LoggedOperation.STOP_HIT);
		operations.put(OrderOperation.STOP_TAKE, LoggedOperation.STOP_TAKE);
		operations.put(OrderOperation.STOP_LIMIT_BID, LoggedOperation.STOP_LIMIT_BID);
		operations.put(OrderOperation.STOP_LIMIT_OFFER, LoggedOperation.STOP_LIMIT_OFFER);
		operations.put(OrderOperation.STOP_LIMIT_MERVAL_BID, LoggedOperation.STOP_LIMIT_MERVAL_BID);
		operations.put(OrderOperation.STOP_LIMIT_MERVAL_OFFER, LoggedOperation.STOP_LIMIT_MERVAL_OFFER);
		operations.put(OrderOperation.BLOCK_TRADE, LoggedOperation.BLOCK_TRADE);
	}
	
	/**
	 * Returns null for any operation that has no entry, and for a null argument, because
	 * HashMap.get yields null in both cases; callers must handle that result.
	 */
	public static LoggedOperation getLoggedOperation(OrderOperation orderOp){
		return operations.get(orderOp);
	}
}
