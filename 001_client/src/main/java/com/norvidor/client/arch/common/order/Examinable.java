package com.norvidor.client.arch.common.order;

import java.util.HashMap;

/**
 * Example of property pool used to inspect potential fulfillments for execution
 *
 */
public interface Examinable {

	/**
	 * Keys are OrderProperty values. LimitOrderCriterium compares entries with equals.
	 */
	public HashMap<OrderProperty, Object> getProperties();
}
