/*
 * Offers all order status instances as filter values and maps each status's text back to its
 * instance.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.order.status.Status;

import java.util.HashMap;
import java.util.Map;

public class OrderStatusFactory extends ValuesFactory {

	private final Map<String, Status> instances = new HashMap<String, Status>();
	
	public OrderStatusFactory() {
		// Indexes by toString; if two statuses share the same text, the later one wins.
		for(Status st : values()) {
			instances.put(st.toString(), st);
		}
	}
	
	@Override
	public Status[] values() {
		return Status.getAllStatusInstances();
	}

	@Override
	public Object valueOf(String str) {
		// Null for text that matches no status.
		return instances.get(str);
	}

	@Override
	public String toString(Object t) {
		return t.toString();
	}

}
